/*
 * Mirrors DecodeCallback but runs a successful body through Codec.encode with the callback's TYPE.
 * HTTP errors and failures still reach onResult as a String.
 */
package com.example.administrator.emu_fba.net;

import com.example.administrator.emu_fba.common.Codec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EncodeCallback implements Callback {
    final CallWrapper wrapper;
    final ResultCallback callback;

    EncodeCallback(CallWrapper wrapper, ResultCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.errorBody() == null) {
            callback.onResult(Codec.encode((String) response.body(), callback.TYPE));
        } else {
            callback.onResult(response.toString());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The throwable's message may be null, and that null is passed to onResult as is.
        callback.onResult(t.getMessage());
    }
}
