package com.rensara.sdk.api;

import com.rensara.sdk.mgr.EGSDKMgr;

/**
 * The callbacks through which a game receives login, pay and bind results, and the user they
 * describe. Codes are EGSDKMgr's CODE_* values or a server state code.
 */
public interface EGSDK {

    interface LoginCallback {
        void onLoginResult(int code, UserInfo info);
    }

    interface PayCallback {
        void onPayResult(int code);
    }

    interface BindindCallback {
        void onBindResult(int code, UserInfo info);
    }

    class UserInfo {
        public int code = EGSDKMgr.NETWORK_ERROR;
        public String uid;
        public String longUid;
        public String token;
        public String account;
        public String thirdUid;
        public String thirdAccountType;
        public String thirdNickName;
        public boolean accountBound;
        public boolean emailBound;
        public boolean silent;
    }
}
