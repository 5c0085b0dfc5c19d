/*
 * Checks the account name and password locally, then sends the account and the MD5 of the password
 * to doBindingRegister. On success it marks the current user info as bound under the new account
 * and reports CODE_BIND_EG_SUCCESS. It then reopens the pay options if the screen was started with
 * "Banding" and closes otherwise. A failure toasts the code's message and keeps the form; back
 * closes the screen and reports CODE_BIND_CANCEL.
 */
package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

/**
 * "BindAccount": binds a user name and password to the logged-in user. Opened from "Banding", it
 * returns to the pay options once bound.
 */
public class BindAccountFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_bind_account";
    }

    @Override
    protected void initView() {
        setOnClick("eg_btn_bind_account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind(getText("eg_edit_bind_account"), getText("eg_edit_bind_password"));
            }
        });
    }

    private void bind(final String account, String pwd) {
        // Returns null when the pair is acceptable; otherwise it returns the message to toast, and
        // no request is sent.
        String err = EGUtil.checkRegisterPwd(mActivity, account, pwd);
        if (err != null) {
            UiUtil.showToast(mActivity, err);
            return;
        }
        showLoading();
        // Only the hash is sent. account is final so the callback can store it on the user info.
        NetWorkMgr.getInstance().doBindingRegister(account, EGUtil.md5(pwd), new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                if (code != 0) {
                    showError(code);
                    return;
                }
                EGSDK.UserInfo info = EGSDKImpl.getInstance().getUserInfo();
                // PayChooseFragment reads accountBound from getUserInfo to decide whether EG
                // points need a bind first.
                info.accountBound = true;
                info.account = account;
                UiUtil.dissmissLoading(mActivity);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "Action" extra of the intent that started the activity tells how the
                        // bind began. "Banding" means the bind was a step before paying with EG
                        // points, so the pay options reopen in the same activity; any other action
                        // just closes the screen.
                        if ("Banding".equals(mActivity.getIntent().getStringExtra("Action")))
                            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
                        else
                            mActivity.finish();
                    }
                });
                // Runs on the callback's thread, independent of the screen change posted just
                // above.
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EG_SUCCESS, info);
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        // super.onBack has already finished the activity when the cancel is reported.
        EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, EGSDKImpl.getInstance().getUserInfo());
    }
}
