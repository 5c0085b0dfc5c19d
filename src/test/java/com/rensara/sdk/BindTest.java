/*
 * Drives account and email binding end to end through SdkTestBase's helpers. Each test sets up a
 * guest or a registered user, calls EGSDKMgr.checkIsBind with bindAccount or bindEmail, then types
 * into and clicks the NewMainDialogActivity that opens. Result codes are read from bindCb with
 * nextCode, and the screens' toasts are awaited by resource name.
 */
package com.rensara.sdk;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bind from the game's side: a logged-in user, EGSDKMgr.checkIsBind, then the SDK's bind screens. */
public class BindTest extends SdkTestBase {

    private final EGSDKMgr mgr = EGSDKMgr.getInstance();

    @Test
    public void guestBindsAnAccountThatThenLogsIn() {
        guest();
        mgr.checkIsBind("bindAccount", bindCb);
        NewMainDialogActivity bind = screen("BindAccount");
        // With no password typed, the screen stops at the empty-password check, which the toast
        // confirms.
        type(bind, "eg_edit_bind_account", "ab");
        click(bind, "eg_btn_bind_account");
        waitToast("eg_string_user_hint_pwd_empty");
        String name = newName();
        type(bind, "eg_edit_bind_account", name);
        type(bind, "eg_edit_bind_password", "secret1");
        click(bind, "eg_btn_bind_account");
        assertEquals(EGSDKMgr.CODE_BIND_EG_SUCCESS, nextCode());
        assertTrue(user.accountBound);
        assertEquals(name, user.account);
        assertTrue(bind.isFinishing());
        // Logging in with the new name and the MD5 of its password shows the bind created an
        // account that works; 0 is the success code here.
        NetWorkMgr.getInstance().doLogin(name, EGUtil.md5("secret1"), "", EGSDKMgr.EG_LOGIN_TYPE, loginCb);
        assertEquals(0, nextCode());
    }

    @Test
    public void boundAccountAnswersAtOnceAndATakenNameIsShown() {
        String taken = newName();
        registered(taken, "secret1");
        // An account that is already bound answers at once with the success code, and no screen is
        // started.
        mgr.checkIsBind("bindAccount", bindCb);
        assertEquals(EGSDKMgr.CODE_BIND_EG_SUCCESS, nextCode());
        assertNull(startedAction());
        guest();
        mgr.checkIsBind("bindAccount", bindCb);
        NewMainDialogActivity bind = screen("BindAccount");
        type(bind, "eg_edit_bind_account", taken);
        type(bind, "eg_edit_bind_password", "secret2");
        click(bind, "eg_btn_bind_account");
        // The taken name brings up the 2004 state-code toast, and the screen stays open for
        // another try.
        waitToast("eg_state_code_2004");
        assertFalse(bind.isFinishing());
        // Leaving the screen with back reports CODE_BIND_CANCEL.
        bind.onBackPressed();
        assertEquals(EGSDKMgr.CODE_BIND_CANCEL, nextCode());
    }

    @Test
    public void emailFromAGuestAsksForAnAccountFirst() {
        guest();
        mgr.checkIsBind("bindEmail", bindCb);
        // A guest has no account to add an email to, so the request shows a hint and opens the
        // account bind screen instead.
        waitToast("eg_new_account_binding_email_no_acc");
        screen("BindAccount");
    }

    @Test
    public void boundAccountBindsAnEmailOnce() {
        registered(newName(), "secret1");
        mgr.checkIsBind("bindEmail", bindCb);
        NewMainDialogActivity bind = screen("BindEmail");
        type(bind, "eg_edit_email", "not-an-email");
        click(bind, "eg_btn_bind_email");
        // A malformed address brings up the 2017 state-code toast before the valid address is
        // tried.
        waitToast("eg_state_code_2017");
        type(bind, "eg_edit_email", "me@mail.example");
        click(bind, "eg_btn_bind_email");
        assertEquals(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, nextCode());
        assertTrue(user.emailBound);
        assertTrue(bind.isFinishing());
        // Once the email is bound, a second request answers with success directly and opens
        // nothing.
        mgr.checkIsBind("bindEmail", bindCb);
        assertEquals(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, nextCode());
        assertNull(startedAction());
    }
}
