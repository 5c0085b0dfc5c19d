/*
 * Offers guest, Facebook and Google buttons that show loading and start EGSDKImpl's fast logins.
 * Their shared callback hides the loading, closes this activity on success and passes the result
 * to the game. The account button swaps to the "Login" screen within the same activity. If the
 * phone-state permission is missing, initView requests it through the fragment, so the answer
 * comes back to onRequestPermissionsResult. Back closes the screen and reports CODE_LOGIN_CANCEL.
 */
package com.rensara.sdk.activity;

import android.content.pm.PackageManager;
import android.view.View;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;

/**
 * "Loginentry": guest, Facebook, Google, or the EG account's login screen. Asks for the phone-state
 * permission that EGSDKMgr.login checks when it is missing.
 */
public class LoginEntryFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_login_entry";
    }

    @Override
    protected void initView() {
        setOnClick("eg_btn_guest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading is hidden by EGSDKImpl's fastLoginCallback on both success and
                // failure.
                showLoading();
                EGSDKImpl.getInstance().loginFastDevice();
            }
        });
        setOnClick("eg_btn_facebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                EGSDKImpl.getInstance().loginFastFb();
            }
        });
        setOnClick("eg_btn_google", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                EGSDKImpl.getInstance().loginFastGoogle();
            }
        });
        setOnClick("eg_btn_account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment rather than finishing, so the activity stays open.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
            }
        });
        // Runs each time the view is created, so returning from "Login" asks again while the
        // permission is still missing.
        if (!PermissionUtils.hasSelfPermissions(mActivity, PermissionUtils.permissionReadPhoneState)) {
            PermissionUtils.requestPermissionFragment(this, PermissionUtils.permissionReadPhoneState,
                    PermissionUtils.PERMISSION_READ_PHONE_STATE);
        }
    }

    /**
     * Refused for good (no rationale to show): a dialog offers to quit or to open the settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dialog appears only when all of these hold: the request code matches, a result is
        // present (Android may deliver an empty array when the request is interrupted), the first
        // permission was denied, and no rationale may be shown, which means the refusal is
        // permanent.
        if (requestCode == PermissionUtils.PERMISSION_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !PermissionUtils.shouldShowRequestPermissionRationale(mActivity, permissions)) {
            PermissionUtils.showMessageDilog(mActivity,
                    RUtils.getString(mActivity, "eg_string_user_permission_title"),
                    RUtils.getString(mActivity, "eg_string_user_permission_message"),
                    permissions, requestCode);
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // A null user with the cancel code tells the game that no login happened.
        EGSDKMgr.getInstance().onUiLoginDone(EGSDKMgr.CODE_LOGIN_CANCEL, null);
    }
}
