/*
 * Passes a call's outcome to a ResultCallback. A successful body goes through Codec.decode with
 * the callback's TYPE, while HTTP errors and failures reach the same onResult as a String.
 */
package com.example.administrator.emu_fba.net;

import com.example.administrator.emu_fba.common.Codec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DecodeCallback implements Callback {
    final CallWrapper wrapper;
    final ResultCallback callback;

    DecodeCallback(CallWrapper wrapper, ResultCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.errorBody() == null) {
            callback.onResult(Codec.decode((String) response.body(), callback.TYPE));
        } else {
            // The callback receives the response's toString text, not the error body.
            callback.onResult(response.toString());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        callback.onResult(t.getMessage());
    }
}
