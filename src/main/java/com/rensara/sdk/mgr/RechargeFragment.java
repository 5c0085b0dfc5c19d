/*
 * Builds the recharge screen: initView adds one button for each id in PROVIDERS to the
 * eg_layout_providers list. A tap stores the id in EGSDKMgr's shared mPayInfo, shows loading and
 * asks NetWorkMgr for a recharge order id. On success BillingStandIn.buy runs with that provider
 * and the order id. Its outcome decides, on the UI thread, whether to go back to the pay options
 * or to finish and report CODE_PAY_FAIL. Back also returns to the pay options.
 */
package com.rensara.sdk.mgr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.EGBaseFragment;
import com.rensara.stubs.BillingStandIn;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * "Recharge": too few EG points; one entry for each provider of EGSDKMgr's PAY_PROVIDER_* ids
 * (this package can read them). The chosen provider's payment runs on a recharge order.
 */
public class RechargeFragment extends EGBaseFragment {

    private static final int[] PROVIDERS = {EGSDKMgr.PAY_PROVIDER_FORTUMO, EGSDKMgr.PAY_PROVIDER_MOL,
            EGSDKMgr.PAY_PROVIDER_BLUEPAY, EGSDKMgr.PAY_PROVIDER_UPAY, EGSDKMgr.PAY_PROVIDER_MYCARD,
            EGSDKMgr.PAY_PROVIDER_MIMOPAY};

    @Override
    protected String getLayoutName() {
        return "eg_fragment_recharge";
    }

    @Override
    protected void initView() {
        LinearLayout list = (LinearLayout) findView("eg_layout_providers");
        for (final int provider : PROVIDERS) {
            Button button = new Button(mActivity);
            // The label's resource name is eg_string_pay_provider_ followed by the id in decimal,
            // so each id in PROVIDERS needs a matching string resource.
            button.setText(RUtils.getString(mActivity, "eg_string_pay_provider_" + provider));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recharge(provider);
                }
            });
            list.addView(button);
        }
    }

    private void recharge(int provider) {
        final EGSDKMgr mgr = EGSDKMgr.getInstance();
        // The provider travels through the shared pay info, and the callback reads it back from
        // there for buy.
        mgr.mPayInfo.put("PaySDK-ProviderId", String.valueOf(provider));
        showLoading();
        NetWorkMgr.getInstance().doRequestRechargeOrderId(null, null, null, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // A nonzero code from the order request shows its error and goes no further.
                if (code != 0) {
                    showError(code);
                    return;
                }
                // buy runs on the callback's thread with the provider id and the order id from
                // result.result; a non-null return counts as paid.
                final boolean paid = BillingStandIn.buy(mgr.mPayInfo.get("PaySDK-ProviderId"), result.result) != null;
                UiUtil.dissmissLoading(mActivity);
                // Changing screens and finishing the activity happen on the UI thread, because
                // this callback may run elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Paid points reach the account through the provider's notice to the
                        // server; the option list offers them again.
                        if (paid) {
                            mgr.showPayviewByBack(mActivity);
                        } else {
                            mActivity.finish();
                            mgr.notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBack() {
        EGSDKMgr.getInstance().showPayviewByBack(mActivity);
    }
}
