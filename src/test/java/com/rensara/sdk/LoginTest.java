/*
 * Drives login as a game would: EGSDKImpl.login, then the SDK's screens, with clicks and typed
 * text through SdkTestBase's helpers. Result codes are read from loginCb with nextCode, and the
 * logged-in user from user. The tests cover a first start without permission, account login, auto
 * login on a later start and its two failure paths, and the Facebook and Google buttons fed
 * through stub.* system properties. They also cover the empty-password check, a refused
 * permission, and logout.
 */
package com.rensara.sdk;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login from the game's side: EGSDKImpl.login, then the SDK's own screens. */
public class LoginTest extends SdkTestBase {

    private final EGSDKMgr mgr = EGSDKMgr.getInstance();

    @Test
    public void firstStartWithoutPermissionLogsInAsGuest() {
        EGSDKImpl.getInstance().login(loginCb);
        NewMainDialogActivity entry = screen("Loginentry");
        // Without grant, the entry screen requests a permission as it opens.
        assertNotNull(shadowOf(entry).getLastRequestedPermission());
        click(entry, "eg_btn_guest");
        assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
        assertNotNull(user.uid);
        waitFor(entry::isFinishing);
        // A guest login stores last login type 1 and turns auto login on.
        assertEquals(1, mgr.getLastLoginType());
        assertTrue(mgr.isAutoLogin());
        // The first-start mark is written, so later logins open Login instead of Loginentry.
        assertEquals("nofirst", EGPreference.readString(game, EGPreference.EG_SDK_ISFIRST));
        // The welcome toast is posted, so the test waits for it: the guest name and the
        // welcome-back text joined by a comma.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RUtils.getString(game, "eg_string_user_guest") + "," + RUtils.getString(game, "eg_string_welcome_back"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredAccountLogsInThroughTheLoginScreen() {
        grant();
        String name = newName();
        registered(name, "secret1");
        EGSDKImpl.getInstance().login(loginCb);
        NewMainDialogActivity screen = screen("Loginentry");
        // The account button brings up the account fields on the same activity.
        click(screen, "eg_btn_account");
        type(screen, "eg_edit_account", name);
        type(screen, "eg_edit_password", "secret1");
        click(screen, "eg_btn_login");
        assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
        assertEquals(name, user.account);
        assertTrue(screen.isFinishing());
        // A successful login saves the account as the default and stores last login type 0.
        assertEquals(name, AccountMgr.getInstance().getDefault().account);
        assertEquals(0, mgr.getLastLoginType());
        assertTrue(mgr.isAutoLogin());
    }

    @Test
    public void nextStartLogsInByItselfAsAccountAndAsGuest() {
        grant();
        String name = newName();
        String uid = registered(name, "secret1").uid;
        // The saved password is the MD5 of the plain one, the form the login request takes.
        AccountMgr.getInstance().save(name, EGUtil.md5("secret1"), "", EGSDKMgr.EG_LOGIN_TYPE);
        mgr.setLastLoginType(0);
        mgr.setAutoLogin(true);
        // Type 0 with auto login on signs in with the saved account without opening any screen.
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
        assertEquals(uid, user.uid);
        // Running the main looper lets the posted dismiss of the loading dialog happen before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String guestUid = guest().uid;
        // guest() leaves a guest session; with type 1, login reuses it, again without a screen.
        mgr.setLastLoginType(1);
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
        assertEquals(guestUid, user.uid);
        assertNull(startedAction());
    }

    @Test
    public void autoLoginWhoseSavedAccountIsGoneOpensTheEntryScreen() {
        grant();
        // Auto login with type 0, but no account is saved.
        mgr.setLastLoginType(0);
        mgr.setAutoLogin(true);
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals("Loginentry", startedAction());
        // Login falls back to the entry screen, closes the loading dialog and turns auto login
        // off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mgr.isAutoLogin());
    }

    @Test
    public void autoLoginWithAPasswordChangedElsewhereDropsIt() {
        grant();
        String name = newName();
        registered(name, "secret1");
        // The saved hash differs from the password the server has.
        AccountMgr.getInstance().save(name, EGUtil.md5("old-one"), "", EGSDKMgr.EG_LOGIN_TYPE);
        mgr.setLastLoginType(0);
        mgr.setAutoLogin(true);
        EGSDKImpl.getInstance().login(loginCb);
        assertEquals(EGSDKMgr.PASSWORD_ERROR, nextCode());
        // The server's PASSWORD_ERROR reaches loginCb, and the saved password is now empty while
        // the name stays.
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        assertFalse(mgr.isAutoLogin());
        NewMainDialogActivity again = screen("Login");
        // The Login screen opens with the saved name already filled in.
        assertEquals(name, ((android.widget.TextView) again.findViewById(RUtils.getId(game, "eg_edit_account", "id"))).getText().toString());
    }

    @Test
    public void facebookAndGoogleButtons() {
        grant();
        EGSDKImpl.getInstance().login(loginCb);
        NewMainDialogActivity entry = screen("Loginentry");
        click(entry, "eg_btn_facebook");
        // Without the stub properties, the Facebook button fails with CODE_LOGIN_FAIL and auto
        // login stays off.
        assertEquals(EGSDKMgr.CODE_LOGIN_FAIL, nextCode());
        assertFalse(mgr.isAutoLogin());
        // These properties feed the stubbed Facebook and Google sign-in; fresh names give each run
        // new third-party users.
        System.setProperty("stub.fb.token", "fb-" + newName());
        System.setProperty("stub.fb.name", "Fiona");
        System.setProperty("stub.gp.id", "gp-" + newName());
        try {
            click(entry, "eg_btn_facebook");
            assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
            assertEquals("Fiona", user.thirdNickName);
            // Facebook stores last login type 2 and Google type 4, and the two providers give
            // different uids.
            assertEquals(2, mgr.getLastLoginType());
            String fbUid = user.uid;
            click(entry, "eg_btn_google");
            assertEquals(EGSDKMgr.CODE_LOGIN_SUCCESS, nextCode());
            assertFalse(fbUid.equals(user.uid));
            assertEquals(4, mgr.getLastLoginType());
        } finally {
            // System properties are shared by the whole process, so they are cleared even when an
            // assertion fails.
            System.clearProperty("stub.fb.token");
            System.clearProperty("stub.fb.name");
            System.clearProperty("stub.gp.id");
        }
    }

    @Test
    public void emptyPasswordShowsTheCheckAndSendsNothing() {
        grant();
        // The nofirst mark makes login open the Login screen directly.
        EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");
        EGSDKImpl.getInstance().login(loginCb);
        NewMainDialogActivity screen = screen("Login");
        type(screen, "eg_edit_account", newName());
        click(screen, "eg_btn_login");
        waitToast("eg_string_user_hint_pwd_empty");
        assertFalse(screen.isFinishing());
        // An account with no password reports no code and leaves the screen open.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void permissionRefusedForGoodShowsTheDialog() {
        EGSDKImpl.getInstance().login(loginCb);
        NewMainDialogActivity entry = screen("Loginentry");
        ShadowActivity.PermissionsRequest request = shadowOf(entry).getLastRequestedPermission();
        // Denying the permission request opens a dialog titled with the permission title string.
        entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RUtils.getString(game, "eg_string_user_permission_title"),
                ((android.widget.TextView) dialog.findViewById(RUtils.getId(game, "alertTitle", "id"))).getText().toString());
    }

    @Test
    public void logoutIsReportedToTheLoginCallback() {
        EGSDKImpl.getInstance().login(loginCb);
        assertTrue(codes.isEmpty());
        // Logout reports CODE_LOGOUT through the login callback given earlier and clears the user
        // info.
        mgr.doLogout();
        assertEquals(EGSDKMgr.CODE_LOGOUT, nextCode());
        assertNull(mgr.getUserInfo());
    }
}
