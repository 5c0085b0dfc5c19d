package com.rensara.sdk.pay.gp;

/**
 * A Google Play purchase: the original JSON that Play returned and Play's signature of it.
 */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
