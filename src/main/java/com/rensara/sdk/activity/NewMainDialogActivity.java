/*
 * Hosts every SDK screen as a fragment filling android.R.id.content. onCreate stores this activity
 * as the static instance, which fragments and EGSDKImpl reach through getInstance. It also
 * registers the activity with EGSDKMgr and opens the screen named by the "Action" extra.
 * createFragmentForDialog maps a name to a fragment and replaces the current one at once, so
 * screens switch within one activity; an unknown or null name finishes it. The back key goes to
 * the current fragment's onBack.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.RechargeFragment;
import com.rensara.utils.EGUtil;

/**
 * The one activity of the SDK's screens. The "Action" extra names the screen it opens; a screen
 * may replace itself with another through createFragmentForDialog.
 */
public class NewMainDialogActivity extends FragmentActivity {

    private static String TAG = "NewMainDialogActivity";
    /**
     * Holds the last activity created. It is cleared on destroy only if it is still this one, so
     * an older instance being destroyed cannot clear a newer one.
     */
    private static NewMainDialogActivity mInstance;
    /**
     * The screen now showing, which receives the back key.
     */
    private EGBaseFragment mFragment;

    public static NewMainDialogActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        EGSDKMgr.getInstance().addActivity(this);
        createFragmentForDialog(getIntent().getStringExtra("Action"));
    }

    public void createFragmentForDialog(String action) {
        EGUtil.log(TAG, "createFragmentForDialog " + action);
        // equals is called on the literal, so a null action reaches the final else without a
        // NullPointerException.
        if ("Loginentry".equals(action)) {
            mFragment = new LoginEntryFragment();
        } else if ("Login".equals(action)) {
            mFragment = new LoginFragment();
        } else if ("GooglePay".equals(action)) {
            mFragment = new PayChooseFragment();
        } else if ("Banding".equals(action)) {
            mFragment = new BandingFragment();
        } else if ("EGPointEnoughPay".equals(action)) {
            mFragment = new EGPointEnoughPayFragment();
        } else if ("Recharge".equals(action)) {
            mFragment = new RechargeFragment();
        } else if ("BindAccount".equals(action)) {
            mFragment = new BindAccountFragment();
        } else if ("BindEmail".equals(action)) {
            mFragment = new BindEmailFragment();
        } else {
            // For example, an intent without an "Action" extra closes the activity at once and
            // adds no fragment.
            finish();
            return;
        }
        // The commit runs synchronously, so the new fragment's view and initView exist when this
        // method returns. It is also allowed after the state is saved, as when a network callback
        // switches screens.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // mFragment stays null only if the first action was unknown, and then the default back
        // handling applies.
        if (mFragment != null)
            mFragment.onBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }
}
