/*
 * Checks EGSDKMgr's local rules without a server. It covers which screen login starts
 * (startedAction gives the action name), the five-key check of preparePay, and the range
 * setLastLoginType accepts. Codes reported through the callbacks collect in codes, which the tests
 * inspect.
 */
package com.rensara.sdk;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** EGSDKMgr's rules that need no server: which screen login opens, pay info, login type. */
public class EGSDKMgrTest extends SdkTestBase {

    @Test
    public void loginOpensTheScreenThatItsBranchNames() {
        // Without grant and with no saved state, login opens the entry screen.
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals("Loginentry", startedAction());
        grant();
        // With the permission granted and an account saved, login goes straight to the account
        // login screen.
        AccountMgr.getInstance().save("saved1", "pwd", "", EGSDKMgr.EG_LOGIN_TYPE);
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals("Login", startedAction());
        // Clearing the preferences drops the account and the first-start mark, so login opens the
        // entry screen again.
        EGPreference.clearPrefs(game);
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals("Loginentry", startedAction());
        // The nofirst mark alone, with no saved account, also opens the Login screen.
        EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals("Login", startedAction());
        // Opening screens reports nothing to loginCb.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void preparePayNeedsAllFiveKeys() {
        Map<String, String> info = new HashMap<>();
        for (String key : new String[]{"goodsId", "goodsName", "role_id", "server_id", "pay_description"})
            info.put(key, "v");
        assertEquals(0, EGSDKMgr.getInstance().preparePay(info, payCb));
        for (String key : info.keySet()) {
            Map<String, String> missing = new HashMap<>(info);
            // Each key is blanked to "" in turn and must fail on its own; 0 means the info was
            // accepted.
            missing.put(key, "");
            assertEquals(EGSDKMgr.CODE_PAY_FAIL, EGSDKMgr.getInstance().preparePay(missing, payCb));
        }
        // One CODE_PAY_FAIL reaches payCb for each blanked key, and the accepted call reports
        // nothing.
        assertEquals(5, codes.size());
        assertTrue(codes.stream().allMatch(c -> c == EGSDKMgr.CODE_PAY_FAIL));
    }

    @Test
    public void lastLoginTypeKeepsOnlyZeroToFour() {
        EGSDKMgr mgr = EGSDKMgr.getInstance();
        mgr.setLastLoginType(4);
        // 5 and -1 are ignored, so 4 remains; 0 is then accepted as the lower bound.
        mgr.setLastLoginType(5);
        mgr.setLastLoginType(-1);
        assertEquals(4, mgr.getLastLoginType());
        mgr.setLastLoginType(0);
        assertEquals(0, mgr.getLastLoginType());
    }
}
