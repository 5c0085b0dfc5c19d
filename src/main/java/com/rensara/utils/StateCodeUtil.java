package com.rensara.utils;

import android.content.Context;

/**
 * Maps a state code to its message: the string "eg_state_code_<code>" ("n" before a negative
 * code's digits), or "eg_state_code_other" for a code without its own message.
 */
public class StateCodeUtil {

    public static String getStringByCode(Context context, int code) {
        String name = "eg_state_code_" + (code < 0 ? "n" + (-code) : String.valueOf(code));
        if (RUtils.getId(context, name, "string") == 0) {
            name = "eg_state_code_other";
        }
        return RUtils.getString(context, name);
    }
}
