/*
 * The Google Play button shows loading and hands over to GGPay. The EG points button first checks
 * accountBound: an unbound user is sent to the "Banding" screen and this one closes. A bound
 * user's request fetches the price and then the EG point balance, compares them, and opens
 * EGPointEnoughPay or Recharge before closing. A failure at either request toasts the message and
 * leaves the options open. Back closes the screen and reports CODE_PAY_CANCEL.
 */
package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.utils.UiUtil;

/**
 * "GooglePay": the pay options, Google Play and EG points. EG points need a bound EG account; then
 * the balance decides between paying with them and recharging.
 */
public class PayChooseFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_pay_choose";
    }

    @Override
    protected void initView() {
        setOnClick("eg_btn_pay_google", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                GGPay.getInstance().pay(mActivity);
            }
        });
        setOnClick("eg_btn_pay_egpoint", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payByEGPoint();
            }
        });
    }

    private void payByEGPoint() {
        final EGSDKMgr mgr = EGSDKMgr.getInstance();
        // BindAccountFragment sets accountBound after a successful bind.
        if (!EGSDKImpl.getInstance().getUserInfo().accountBound) {
            // The stored pay info and callback are passed on, so the final result still reaches
            // the game's callback.
            mgr.showBandingPayway(mgr.mPayInfo, mgr.mPayCallback);
            mActivity.finish();
            return;
        }
        showLoading();
        // The price request comes first and the balance request second. The comparison below reads
        // mPayInfo's "server_price" and NetWorkMgr.egpoint only after both succeed.
        NetWorkMgr.getInstance().dogetPayPrice(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                if (code != 0) {
                    showError(code);
                    return;
                }
                NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        if (code != 0) {
                            showError(code);
                            return;
                        }
                        UiUtil.dissmissLoading(mActivity);
                        // Both values are compared as doubles, and an equal balance counts as
                        // enough. For example, a balance of "100" against a price of "60" pays
                        // with points, "60" against "60" also pays, and "59.5" against "60" goes
                        // to recharge.
                        final boolean enough = Double.parseDouble(NetWorkMgr.egpoint)
                                >= Double.parseDouble(mgr.mPayInfo.get("server_price"));
                        // The choice is made on the callback's thread; only the screen change is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (enough)
                                    mgr.showEGPointEnoughPayway();
                                else
                                    mgr.showRechargePayway();
                                // This activity closes after the next screen has been requested.
                                mActivity.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        // super.onBack has already closed the screen when the cancel reaches the game's pay
        // callback.
        EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_CANCEL);
    }
}
