/*
 * Drives payment as a game does, through preparePay, showChoosePayway and taps on the SDK's
 * screens. It checks the codes payCb receives, the Action of each screen started, and the orders
 * and points VendorServer holds. payList builds the order info and returns the pay-choice screen
 * that the other tests start from. BillingStandIn's private paying flag is set by reflection for
 * the one Google purchase that must succeed.
 */
package com.rensara.sdk;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.stubs.BillingStandIn;
import com.rensara.stubs.VendorServer;
import com.rensara.utils.RUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pay from the game's side: preparePay and showChoosePayway, then the SDK's pay screens. */
public class PayTest extends SdkTestBase {

    /**
     * The info carries goodsId, goodsName, role_id, server_id and pay_description. preparePay must
     * accept it with 0 before showChoosePayway opens the "GooglePay" screen.
     */
    private NewMainDialogActivity payList(String goodsId) {
        Map<String, String> info = new HashMap<>();
        info.put("goodsId", goodsId);
        info.put("goodsName", "gold");
        info.put("role_id", "r1");
        info.put("server_id", "s1");
        info.put("pay_description", "gold for r1");
        assertEquals(0, EGSDKMgr.getInstance().preparePay(info, payCb));
        EGSDKMgr.getInstance().showChoosePayway(info, payCb);
        return screen("GooglePay");
    }

    private static String text(NewMainDialogActivity a, String id) {
        // View ids are looked up by resource name through RUtils, as in SdkTestBase's click and
        // type.
        return ((TextView) a.findViewById(RUtils.getId(a, id, "id"))).getText().toString();
    }

    @Test
    public void missingPayKeyFailsAndOpensNothing() {
        // Only goodsId is given, so preparePay both returns CODE_PAY_FAIL and reports it to payCb.
        Map<String, String> info = new HashMap<>();
        info.put("goodsId", "gold60");
        assertEquals(EGSDKMgr.CODE_PAY_FAIL, EGSDKMgr.getInstance().preparePay(info, payCb));
        assertEquals(EGSDKMgr.CODE_PAY_FAIL, nextCode());
        // No intent with an "Action" extra was started, so no pay screen opened.
        assertNull(startedAction());
    }

    @Test
    public void googlePlayAnswersUnpaidUnlessMadeToPay() throws Exception {
        String uid = registered(newName(), "secret1").uid;
        NewMainDialogActivity list = payList("gold60");
        // BillingStandIn.buy returns null while paying is false, so the purchase fails and the
        // choice screen finishes.
        click(list, "eg_btn_pay_google");
        assertEquals(EGSDKMgr.CODE_PAY_FAIL, nextCode());
        assertTrue(list.isFinishing());
        // paying is private and static. It is set by reflection and reset in finally, because
        // static state would otherwise leak into later tests.
        java.lang.reflect.Field paying = BillingStandIn.class.getDeclaredField("paying");
        paying.setAccessible(true);
        paying.set(null, true);
        try {
            click(payList("gold60"), "eg_btn_pay_google");
            assertEquals(EGSDKMgr.CODE_PAY_SUCCESS, nextCode());
        } finally {
            paying.set(null, false);
        }
        // The first, unpaid attempt may leave an order behind, so the test counts only paid orders
        // of this uid. VendorServer marks an order paid when google/notify finds its id in
        // developerPayload.
        long paid = VendorServer.ORDERS.values().stream().filter(o -> o.uid.equals(uid) && o.paid).count();
        assertEquals(1, paid);
    }

    @Test
    public void egPointsPayWithThePasswordAndTheBalanceDrops() {
        String name = newName();
        registered(name, "secret1");
        click(payList("gold60"), "eg_btn_pay_egpoint");
        NewMainDialogActivity pay = screen("EGPointEnoughPay");
        // gold60 costs 60 EG points, and each new user starts with START_POINTS, 100.
        assertTrue(text(pay, "eg_text_price").endsWith(": 60"));
        assertTrue(text(pay, "eg_text_balance").endsWith("100"));
        type(pay, "eg_edit_pay_password", "wrong1");
        click(pay, "eg_btn_pay");
        // The wrong password makes eg_pay answer 2007 before any points are taken, and the screen
        // shows that code's toast.
        waitToast("eg_state_code_2007");
        assertEquals(100, VendorServer.user(name).points);
        type(pay, "eg_edit_pay_password", "secret1");
        click(pay, "eg_btn_pay");
        assertEquals(EGSDKMgr.CODE_PAY_SUCCESS, nextCode());
        assertTrue(pay.isFinishing());
        // 100 - 60 leaves 40 points.
        assertEquals(100 - VendorServer.GOODS.get("gold60"), VendorServer.user(name).points);
    }

    @Test
    public void tooFewPointsRechargeCreatesAnOrderThatStaysUnpaid() {
        String uid = registered(newName(), "secret1").uid;
        // gold500 costs 500, more than the 100 points held, so the SDK opens the recharge screen
        // instead of the pay screen.
        click(payList("gold500"), "eg_btn_pay_egpoint");
        NewMainDialogActivity recharge = screen("Recharge");
        LinearLayout providers = recharge.findViewById(RUtils.getId(recharge, "eg_layout_providers", "id"));
        // The recharge screen lists 7 provider rows, and the one at index 1 is picked below.
        assertEquals(7, providers.getChildCount());
        providers.getChildAt(1).performClick();
        // VendorServer records a recharge order with pay_platform_id, but nothing pays it, so
        // payCb gets a failure.
        assertEquals(EGSDKMgr.CODE_PAY_FAIL, nextCode());
        assertEquals("10001", EGSDKMgr.getInstance().mPayInfo.get("PaySDK-ProviderId"));
        assertTrue(VendorServer.ORDERS.values().stream().anyMatch(
                o -> o.uid.equals(uid) && o.type.equals("recharge:10001") && !o.paid));
    }

    @Test
    public void unboundGuestBindsFirstThenSeesThePayOptionsAgain() {
        // A guest is created without a name, so account_bound is false and paying with EG points
        // first asks for a binding.
        guest();
        click(payList("gold60"), "eg_btn_pay_egpoint");
        NewMainDialogActivity banding = screen("Banding");
        click(banding, "eg_btn_banding");
        type(banding, "eg_edit_bind_account", newName());
        type(banding, "eg_edit_bind_password", "secret1");
        click(banding, "eg_btn_bind_account");
        // After binding, the same activity shows the pay options again rather than finishing.
        waitFor(() -> banding.findViewById(RUtils.getId(banding, "eg_btn_pay_google", "id")) != null);
        assertFalse(banding.isFinishing());
        assertTrue(EGSDKMgr.getInstance().getUserInfo().accountBound);
    }

    @Test
    public void backReturnsToThePayOptionsOnlyWhenThirdpayIsYes() {
        // init stores thirdpay "yes" from VendorServer's PARAMS in the "eg_ol_cfg" preferences.
        // The test waits for it because back behaves differently on that value.
        waitFor(() -> "yes".equals(game.getSharedPreferences("eg_ol_cfg", 0).getString("thirdpay", null)));
        guest();
        click(payList("gold60"), "eg_btn_pay_egpoint");
        NewMainDialogActivity banding = screen("Banding");
        banding.onBackPressed();
        assertNotNull(banding.findViewById(RUtils.getId(banding, "eg_btn_pay_google", "id")));
        // With thirdpay set to "no", back on the binding screen finishes it instead of returning
        // to the pay options.
        game.getSharedPreferences("eg_ol_cfg", 0).edit().putString("thirdpay", "no").commit();
        click(banding, "eg_btn_pay_egpoint");
        NewMainDialogActivity again = screen("Banding");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Back on the pay options ends the flow and reports CODE_PAY_CANCEL.
        banding.onBackPressed();
        assertEquals(EGSDKMgr.CODE_PAY_CANCEL, nextCode());
    }
}
