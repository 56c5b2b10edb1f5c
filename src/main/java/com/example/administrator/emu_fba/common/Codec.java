package com.example.administrator.emu_fba.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Turns the API's JSON bodies into the callbacks' types. A body that does not parse comes back
 * as the String itself.
 */
public class Codec {

    private static final Gson GSON = new Gson();

    /** Strict JSON. */
    public static Object decode(String body, Type type) {
        try {
            return GSON.getAdapter(TypeToken.get(type)).fromJson(body);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            return body;
        }
    }

    /** Lenient JSON: unquoted names and strings, single quotes, comments. */
    public static Object encode(String body, Type type) {
        try {
            return GSON.fromJson(body, type);
        } catch (JsonParseException e) {
            return body;
        }
    }
}
