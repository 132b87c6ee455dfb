/*
 * Stand-in for the Gson copy that the lock SDK bundles under its own package name: an anonymous
 * subclass gives its type argument through com.google.gson.reflect.TypeToken.
 */
package com.example.administrator.bluetest.fvblue.fson.reflect;

public class TypeToken<T> extends com.google.gson.reflect.TypeToken<T> {
    protected TypeToken() {
    }
}
