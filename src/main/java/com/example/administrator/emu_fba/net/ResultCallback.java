package com.example.administrator.emu_fba.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the body decoded into T, or a String describing the failure.
 */
public abstract class ResultCallback<T> {

    /** T, read from the subclass's declaration. */
    public final Type TYPE;

    public ResultCallback() {
        Type superclass = getClass().getGenericSuperclass();
        TYPE = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    public abstract void onResult(Object result);
}
