package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.mgr.EGSDKMgr;

/**
 * "Banding": EG points need a bound EG account; the button opens the bind form.
 */
public class BandingFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_banding";
    }

    @Override
    protected void initView() {
        setOnClick("eg_btn_banding", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
            }
        });
    }

    @Override
    public void onBack() {
        EGSDKMgr.getInstance().showPayviewByBack(mActivity);
    }
}
