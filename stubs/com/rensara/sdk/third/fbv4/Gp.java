package com.rensara.sdk.third.fbv4;

/**
 * STAND-IN for Google sign-in, not Google's library. A signed-in user is given by the settings
 * (system properties) "stub.gp.id" and "stub.gp.name"; without an id login answers code 1.
 */
public class Gp {

    public interface GpLoginCallback {
        void OnLoginResult(GpUserInfo info, int code);
    }

    public static class GpUserInfo {
        private static String id;
        public static String Name;

        public static String getId() {
            return id;
        }
    }

    private static Gp mInstance;

    public static Gp getInstance() {
        if (mInstance == null)
            mInstance = new Gp();
        return mInstance;
    }

    public void login(boolean silent, GpLoginCallback callback) {
        GpUserInfo.id = System.getProperty("stub.gp.id");
        GpUserInfo.Name = System.getProperty("stub.gp.name");
        if (GpUserInfo.id == null)
            callback.OnLoginResult(null, 1);
        else
            callback.OnLoginResult(new GpUserInfo(), 0);
    }
}
