package com.rensara.utils;

import android.content.Context;

/**
 * Resources are looked up by name, so the SDK needs no R class of its own.
 */
public class RUtils {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }
}
