/*
 * Turns the server's reply strings into NetworkResult or EGSDK.UserInfo. Every parser goes through
 * parse, which copies code and msg into the given result and returns the JSON object. On failure
 * it returns null after marking the result as a network error (null input) or a server error
 * (unreadable JSON). The individual parsers then take what they need from data: its text, an
 * order_id, a user, or each key saved with EGUtil.savePref. The Get, Register and fast-register
 * parsers reuse the Post and Login ones unchanged.
 */
package com.rensara.utils;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr.NetworkResult;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the server's answers: {"code": 0, "msg": "...", "data": ...}. A user's data is
 * {"uid", "token", "account", "third_name", "account_bound", "email_bound"}. No method returns
 * null: a null body gives NETWORK_ERROR (-3), a body that can't be read SERVER_ERROR (-1).
 */
public class EGParserJson {

    private static String TAG = "EGParserJson";
    public static final String GOOGLE_KEY = "google_key";

    private static JSONObject parse(String json, NetworkResult result) {
        if (json == null) {
            result.networkErr();
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // getInt throws when code is missing or not a number, which sends the reply to the
            // server-error branch. msg is optional and becomes "" when absent.
            result.code = obj.getInt("code");
            result.result = obj.optString("msg");
            return obj;
        } catch (Exception e) {
            EGUtil.log(TAG, "parse fail " + json);
            result.serverErr();
            return null;
        }
    }

    public static NetworkResult parserPostJson(String json) {
        NetworkResult result = new NetworkResult();
        JSONObject obj = parse(json, result);
        // Whatever the code, data as JSON text replaces msg in result.result; without data, the
        // msg stays.
        if (obj != null && obj.has("data"))
            result.result = obj.optString("data");
        return result;
    }

    public static NetworkResult parserGetResult(String json) {
        return parserPostJson(json);
    }

    public static NetworkResult parserGetOrderId(String json) {
        NetworkResult result = new NetworkResult();
        JSONObject obj = parse(json, result);
        // order_id is looked up only on a success reply; otherwise result.result keeps the
        // server's msg.
        if (obj != null && result.code == 0)
            result.result = obj.optJSONObject("data").optString("order_id");
        return result;
    }

    public static boolean parserGGJson(String json) {
        // This compares with EGSDKMgr.OPERATOR_SUCCESS, while the other parsers compare code with
        // 0.
        return parserPostJson(json).code == EGSDKMgr.OPERATOR_SUCCESS;
    }

    /**
     * Saves every server param (for example "thirdpay") where EGUtil.getParam reads it.
     */
    public static void parserSyncCfg(String json, Activity activity) {
        NetworkResult result = new NetworkResult();
        JSONObject obj = parse(json, result);
        // Nothing is saved unless the reply succeeded and carries a data object, so values saved
        // earlier stay as they were.
        if (obj == null || result.code != 0 || obj.optJSONObject("data") == null)
            return;
        JSONObject data = obj.optJSONObject("data");
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString turns numbers and booleans into their text and nested objects into JSON
            // text before they are saved.
            EGUtil.savePref(activity, key, data.optString(key));
        }
    }

    /**
     * Keeps the Google Play key under GOOGLE_KEY.
     */
    public static void parserGoogleKeyJson(String json, Activity activity) {
        NetworkResult result = parserPostJson(json);
        // On a failing reply the key saved earlier stays.
        if (result.code == 0)
            EGUtil.savePref(activity, GOOGLE_KEY, result.result);
    }

    public static EGSDK.UserInfo parserLoginJson(String json) {
        EGSDK.UserInfo info = new EGSDK.UserInfo();
        NetworkResult result = new NetworkResult();
        JSONObject obj = parse(json, result);
        // The code is copied even when parse failed, so a network error shows up as -3 here and no
        // user field is filled.
        info.code = result.code;
        JSONObject data = obj == null ? null : obj.optJSONObject("data");
        if (data != null) {
            info.uid = data.optString("uid");
            info.longUid = info.uid;
            info.token = data.optString("token");
            // account and third_name fall back to null, so a missing key gives null, while a
            // missing uid or token gives "".
            info.account = data.optString("account", null);
            info.thirdNickName = data.optString("third_name", null);
            info.accountBound = data.optBoolean("account_bound");
            // optBoolean reads false when the key is missing, and also accepts the strings "true"
            // and "false".
            info.emailBound = data.optBoolean("email_bound");
        }
        return info;
    }

    public static EGSDK.UserInfo parserRegJson(String json) {
        return parserLoginJson(json);
    }

    public static EGSDK.UserInfo parserFastRegister(String json) {
        return parserLoginJson(json);
    }
}
