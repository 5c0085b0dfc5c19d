/*
 * Calls NetWorkMgr directly, as a game may, and checks the result code and UserInfo each callback
 * delivers against VendorServer's in-memory accounts. The tests cover register and login errors,
 * password reset by phone code and by email, the params fetched during init, guest login by device
 * id, and a request signed with another key. VendorServer keeps its users for the whole JVM, so
 * each test registers a fresh name from newName.
 */
package com.rensara.sdk;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.stubs.VendorServer;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The calls a game may make directly, against the server stand-in. */
public class NetWorkMgrTest extends SdkTestBase {

    private final NetWorkMgr net = NetWorkMgr.getInstance();

    @Test
    public void registerThenLoginAndTakenName() {
        String name = newName();
        String uid = registered(name, "secret1").uid;
        // Register and login both send EGUtil.md5 of the plain password, so the string
        // VendorServer stored at user/regist is the one it compares here.
        net.doLogin(name, EGUtil.md5("secret1"), "", EGSDKMgr.EG_LOGIN_TYPE, loginCb);
        assertEquals(0, nextCode());
        assertEquals(uid, user.uid);
        assertEquals(name, user.account);
        assertTrue(user.accountBound);
        // The name is now taken, so VendorServer's user/regist answers 2004 before it creates
        // anything.
        net.doRegister(name, EGUtil.md5("other1"), loginCb);
        assertEquals(EGSDKMgr.USERNAME_ALEADY_EXISTED, nextCode());
        assertEquals(null, EGSDKMgr.getInstance().getUserInfo());
        // VendorServer compares the stored hash with the one sent and answers 2007 on a mismatch.
        net.doLogin(name, EGUtil.md5("wrong1"), "", EGSDKMgr.EG_LOGIN_TYPE, loginCb);
        assertEquals(EGSDKMgr.PASSWORD_ERROR, nextCode());
        // A fresh name matches no account name and no bound email, so user/login answers 2002.
        net.doLogin(newName(), EGUtil.md5("secret1"), "", EGSDKMgr.EG_LOGIN_TYPE, loginCb);
        assertEquals(EGSDKMgr.USER_NO_EXISTS_ERROR, nextCode());
    }

    @Test
    public void resetPasswordByPhoneCode() {
        String name = newName();
        registered(name, "secret1");
        // hashCode may be negative, so the suffix can carry a minus sign: a remainder of -123
        // gives "5550-123". The server only uses the number as a map key, so this still works
        // there.
        String phone = "5550" + name.hashCode() % 1000;
        // The local check runs on a fixed number because the derived one may be short or may hold
        // a minus sign.
        assertEquals(null, EGUtil.checkPhoneNumberAndAccount(game, "55501234", name));
        net.doSendYZM(name, phone, "1", netCb);
        assertEquals(0, nextCode());
        // Reads the six-digit code VendorServer stored for this phone at code/get_code, in place
        // of an SMS.
        String code = VendorServer.sentCode(phone);
        // The "x" prefix makes a code that can never equal the stored one, so check_code answers
        // 6001.
        net.doCheckYZM(phone, "x" + code, "1", netCb);
        assertEquals(EGSDKMgr.PHONE_CODE_ERROR, nextCode());
        // check_code leaves the stored code in place, and only phonenum_reset_password removes it,
        // so the same code is accepted again below.
        net.doCheckYZM(phone, code, "1", netCb);
        assertEquals(0, nextCode());
        assertEquals(null, EGUtil.checkChangePwd(game, "newpass1", "newpass1"));
        net.doPhoneChgPwd(EGUtil.md5("newpass1"), phone, code, netCb);
        assertEquals(0, nextCode());
        net.doLogin(name, EGUtil.md5("newpass1"), "", EGSDKMgr.EG_LOGIN_TYPE, loginCb);
        assertEquals(0, nextCode());
        // get_code checks the username before storing a code, so an unknown name gets 2002.
        net.doSendYZM(newName(), phone, "1", netCb);
        assertEquals(EGSDKMgr.USER_NO_EXISTS_ERROR, nextCode());
    }

    @Test
    public void resetPasswordByEmail() {
        String name = newName();
        registered(name, "secret1");
        // The account has no email yet, and VendorServer answers 2016 for that case.
        net.doChgPwdByEmail(name, "a@b.example", netCb);
        assertEquals(EGSDKMgr.NOT_BIND_EMAIL, nextCode());
        // No account name is passed here, yet the next reset by name sees the email, so the
        // binding lands on the account just registered.
        net.doBindingEmail("a@b.example", netCb);
        assertEquals(0, nextCode());
        // A bound email that differs from the one given is answered with 2017.
        net.doChgPwdByEmail(name, "other@b.example", netCb);
        assertEquals(EGSDKMgr.EMAIL_ERRRO, nextCode());
        net.doChgPwdByEmail(name, "a@b.example", netCb);
        assertEquals(0, nextCode());
    }

    @Test
    public void initSyncsServerParamsAndGoogleKey() {
        // init's requests end in the background, so the test polls until both values are stored,
        // not just one.
        waitFor(() -> EGUtil.getParam(game, EGParserJson.GOOGLE_KEY, null) != null
                && EGUtil.getParam(game, "thirdpay", null) != null);
        assertEquals(VendorServer.GOOGLE_KEY, EGUtil.getParam(game, EGParserJson.GOOGLE_KEY, ""));
        assertEquals("yes", EGUtil.getParam(game, "thirdpay", ""));
    }

    @Test
    public void guestWithoutDeviceIdGetsOneFromTheServer() {
        assertEquals("", EGPreference.readString(game, EGPreference.EG_SDK_DEVICEID));
        // With no device id stored, the id is fetched first ("gene-" plus a counter) and then kept
        // in preferences.
        net.loginFastDeviceInternal(loginCb);
        assertEquals(0, nextCode());
        String deviceId = EGPreference.readString(game, EGPreference.EG_SDK_DEVICEID);
        assertTrue(deviceId.startsWith("gene-"));
        assertEquals(deviceId, user.thirdUid);
        assertFalse(user.accountBound);
        String uid = user.uid;
        // The second login sends the stored id, VendorServer finds the same "device:" entry, and
        // the uid repeats.
        net.loginFastDeviceInternal(loginCb);
        assertEquals(0, nextCode());
        assertEquals(uid, user.uid);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        // A fresh 1024-bit key replaces APPKEY, so the request's sign no longer verifies against
        // APP_PUBLIC_KEY and VendorServer answers 3001.
        java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        PayConfig.APPKEY = android.util.Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), 0);
        net.doRegister(newName(), EGUtil.md5("secret1"), loginCb);
        assertEquals(EGSDKMgr.SIGN_ERROR, nextCode());
        // Even on this refusal loginCb is handed a non-null UserInfo.
        assertNotNull(user);
    }
}
