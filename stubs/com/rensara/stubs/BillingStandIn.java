package com.rensara.stubs;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * STAND-IN for Google Play billing and the recharge providers' payment pages. It answers unpaid
 * (null); only code among the tests makes it pay. A paid purchase is its JSON, naming the product
 * and the SDK's order as developerPayload, and a digest standing for Play's signature.
 */
public class BillingStandIn {

    private static boolean paying;

    /**
     * {original JSON, signature} of the purchase, or null when unpaid.
     */
    public static String[] buy(String productId, String orderId) {
        if (!paying)
            return null;
        String json = "{\"orderId\":\"GPA." + orderId + "\",\"productId\":\"" + productId
                + "\",\"developerPayload\":\"" + orderId + "\",\"purchaseState\":0}";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new String[]{json, Base64.getEncoder().encodeToString(digest)};
        } catch (Exception e) {
            return null;
        }
    }
}
