/*
 * Wraps one Retrofit call. enqueue delivers results through DecodeCallback, enqueueLenient through
 * EncodeCallback, and execute runs the call on the calling thread.
 */
package com.example.administrator.emu_fba.net;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CallWrapper<T, K> {

    private Call<T> call;

    public CallWrapper(Call<T> call) {
        this.call = call;
    }

    public void enqueue(ResultCallback<K> callback) {
        call.enqueue(new DecodeCallback(this, callback));
    }

    public void enqueueLenient(ResultCallback<K> callback) {
        call.enqueue(new EncodeCallback(this, callback));
    }

    public T execute() {
        Response<T> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null comes back on an IOException or when the response has no body.
        return response == null ? null : response.body();
    }
}
