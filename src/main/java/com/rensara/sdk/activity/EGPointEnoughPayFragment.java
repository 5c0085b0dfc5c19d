/*
 * Shows the price from mPayInfo's "server_price" and the balance from NetWorkMgr.egpoint, both
 * read by PayChooseFragment before it opens this screen. Paying hashes the typed password,
 * requests an order id of type "egpoint", then spends points on that order with doResumeEGPoint.
 * Only when both calls succeed does the screen close and report CODE_PAY_SUCCESS. A failure at
 * either step toasts and leaves the screen open for a retry; back returns to the pay options
 * through showPayviewByBack.
 */
package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * "EGPointEnoughPay": price and balance, and the account's password to pay with EG points.
 */
public class EGPointEnoughPayFragment extends EGBaseFragment {

    /**
     * The order type sent to doGetPurchaseOrderId.
     */
    public static final String ORDER_TYPE_EGPOINT = "egpoint";

    @Override
    protected String getLayoutName() {
        return "eg_fragment_egpoint_pay";
    }

    @Override
    protected void initView() {
        // A string resource label followed by the raw price value from the pay info.
        setText("eg_text_price", RUtils.getString(mActivity, "eg_string_pay_price")
                + EGSDKMgr.getInstance().mPayInfo.get("server_price"));
        setText("eg_text_balance", RUtils.getString(mActivity, "eg_string_pay_balance") + NetWorkMgr.egpoint);
        setOnClick("eg_btn_pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(EGUtil.md5(getText("eg_edit_pay_password")));
            }
        });
    }

    private void pay(final String md5Pwd) {
        showLoading();
        NetWorkMgr.getInstance().doGetPurchaseOrderId(ORDER_TYPE_EGPOINT, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                if (code != 0) {
                    showError(code);
                    return;
                }
                // The first call's result.result carries the order id that the points are spent
                // on.
                NetWorkMgr.getInstance().doResumeEGPoint(result.result, md5Pwd, new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        if (code != 0) {
                            showError(code);
                            return;
                        }
                        UiUtil.dissmissLoading(mActivity);
                        // The screen closes before the pay success reaches the game.
                        mActivity.finish();
                        EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_SUCCESS);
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
