// Stand-in for sinlibs (not served by any registry): only what this app calls.
package com.sin.android.sinlibs.exutils;

import com.google.gson.Gson;

public class StrUtils {
    public static <T> T Str2Obj(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
