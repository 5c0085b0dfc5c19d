/*
 * Runs a Google Play payment. pay asks NetWorkMgr for a purchase order of type google, then buys
 * EGSDKMgr's goodsId against that order through BillingStandIn. The returned purchase goes to
 * NetWorkMgr.handleGGPayByServer for the server's check. Each path ends in done, which drops the
 * loading dialog, finishes the activity and reports CODE_PAY_SUCCESS or CODE_PAY_FAIL to EGSDKMgr.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.stubs.BillingStandIn;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Google Play pay: a purchase order on the server, the purchase on Play, then the server checks
 * the purchase and delivers the goods.
 */
public class GGPay {

    public static final String EG_GGPAY_NOTIFY_URL = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/google/notify";
    public static final String ORDER_TYPE_GOOGLE = "google";
    private static String TAG = "GGPay";
    private static GGPay mInstance;

    public static GGPay getInstance() {
        if (mInstance == null)
            mInstance = new GGPay();
        return mInstance;
    }

    public void pay(final Activity activity) {
        // The goods id is read before the request, so the callback buys what was chosen when pay
        // was called.
        final String goodsId = EGSDKMgr.getInstance().mPayInfo.get("goodsId");
        NetWorkMgr.getInstance().doGetPurchaseOrderId(ORDER_TYPE_GOOGLE, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                if (code != 0) {
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    done(activity, EGSDKMgr.CODE_PAY_FAIL);
                    return;
                }
                // bought holds the purchase JSON at index 0 and its signature at index 1, the
                // order Purchase's constructor takes; null means unpaid.
                String[] bought = BillingStandIn.buy(goodsId, result.result);
                EGUtil.log(TAG, "purchase of order " + result.result + (bought == null ? " unpaid" : " paid"));
                if (bought == null) {
                    done(activity, EGSDKMgr.CODE_PAY_FAIL);
                    return;
                }
                // Still on the network worker thread, off the UI thread.
                boolean ok = NetWorkMgr.getInstance().handleGGPayByServer(new Purchase(bought[0], bought[1]));
                done(activity, ok ? EGSDKMgr.CODE_PAY_SUCCESS : EGSDKMgr.CODE_PAY_FAIL);
            }
        });
    }

    /**
     * dissmissLoading posts to the main thread, so done can be called from the network callback.
     * The activity closes before the game hears the result.
     */
    private void done(Activity activity, int code) {
        UiUtil.dissmissLoading(activity);
        activity.finish();
        EGSDKMgr.getInstance().notifyPayFinalResult(code);
    }
}
