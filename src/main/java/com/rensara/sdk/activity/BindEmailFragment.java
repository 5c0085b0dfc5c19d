/*
 * Sends the typed email, trimmed by getText, to doBindingEmail without any local check. On success
 * it sets emailBound on the current user info, closes the screen and reports
 * CODE_BIND_EMAIL_SUCCESS. A failure toasts the state code's message and leaves the form open for
 * another try. Back closes the screen and reports CODE_BIND_CANCEL.
 */
package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.UiUtil;

/**
 * "BindEmail": binds an email to the logged-in EG account.
 */
public class BindEmailFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_bind_email";
    }

    @Override
    protected void initView() {
        setOnClick("eg_btn_bind_email", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind(getText("eg_edit_email"));
            }
        });
    }

    private void bind(String email) {
        // The loading dialog stays up until the callback; both branches hide it, since showError
        // also dismisses it.
        showLoading();
        NetWorkMgr.getInstance().doBindingEmail(email, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                if (code != 0) {
                    showError(code);
                    return;
                }
                EGSDK.UserInfo info = EGSDKImpl.getInstance().getUserInfo();
                info.emailBound = true;
                UiUtil.dissmissLoading(mActivity);
                mActivity.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, info);
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        // The cancel carries the current user info, so the game still receives a user with a
        // cancel code.
        EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, EGSDKImpl.getInstance().getUserInfo());
    }
}
