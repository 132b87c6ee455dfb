/*
 * Stand-in for the Gson copy that the lock SDK bundles under its own package name: only the
 * members the project calls, handing on to com.google.code.gson:gson.
 */
package com.example.administrator.bluetest.fvblue.fson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Fson {
    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
