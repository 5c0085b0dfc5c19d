package com.rensara.sdk.third.fbv4;

/**
 * STAND-IN for Facebook sign-in, not the Facebook SDK. A signed-in user is given by the settings
 * (system properties) "stub.fb.token" and "stub.fb.name"; without a token login answers code 1.
 */
public class Fb {

    public interface LoginCallback {
        void onLoginResult(FbUserInfo info, int code);
    }

    public static class FbUserInfo {
        private static String btoken;
        public static String Name;

        public static String getBtoken() {
            return btoken;
        }
    }

    private static Fb mInstance;

    public static Fb getInstance() {
        if (mInstance == null)
            mInstance = new Fb();
        return mInstance;
    }

    public void login(boolean silent, LoginCallback callback) {
        FbUserInfo.btoken = System.getProperty("stub.fb.token");
        FbUserInfo.Name = System.getProperty("stub.fb.name");
        if (FbUserInfo.btoken == null)
            callback.onLoginResult(null, 1);
        else
            callback.onLoginResult(new FbUserInfo(), 0);
    }
}
