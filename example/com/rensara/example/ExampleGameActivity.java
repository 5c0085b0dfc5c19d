/*
 * Builds a column of buttons above a text log, then starts the SDK in onCreate with init followed
 * by login. The buttons hand off to EGSDKMgr to pay, bind an account, bind an email or log out.
 * Every SDK callback goes through show, which prints the result and appends it to mLog on the UI
 * thread. Paying takes two steps: preparePay must return 0 before the pay options open with the
 * same map and callback. Both bind buttons share one callback, so their results are both logged as
 * "bind".
 */
package com.rensara.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Example game: the caller's part only. It starts the SDK and logs in, and its buttons pay, bind
 * and log out; every callback's code and user are shown on screen and printed.
 */
public class ExampleGameActivity extends Activity {

    /**
     * The app id handed to init, which keeps it as the SDK's app id.
     */
    public static final String APP_ID = "10001";
    /** The app's RSA private key (PKCS#8, base64); the server stand-in holds its public half. */
    public static final String APP_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgYVHgIXHUeKWEqh4GiVmRJ5J624ea4I/Kof6dM+X5vmiOJBl50bwtwomq/5ekhfLquTjExcF70jrknIe2Omtt93k3pwsMd2ewu92MXSqafag7kQMiATeJco/8FPF/BEqDD/nU6UBBmfoOfaoImA8EH4mA8NKvZ7NbgWANyztNFFYWn3p0SfIsVYSRLTrPNOoBrVf0gL0YMVSLIniWvjp6qUqiQeaxTsj56efkp/J3ibflZcfV5DVuHusW7OGUMA+7IJhfK4cxQeBGPsAEVziIH9aeQ68Jf+QP7VvAFwWZHUJwCCjnh49XhHJ7nrENp5jzLtSmB4IPfpczinPs6oP2j+D9Kc38wS+a7aIfWgMFNNFV6yF/CBRGBOjFKcIXiSsORGqEvRPlBTS9z1YOCl+8B2h4jIURt9zftigOfqGsH93wm8yXTDdp8U3ISAzSzj6fDDMCGxcB4d4YIMu1Q6XBP0oIJ6+mbPt7bpgIpev8G2MyIe7a/kYRd0KsfmvImTqAWbQrxOCPT3OOVbQPAgoeRPYWAsEjGXmmPpcMQe3MsgvVNPY27oem/j+qBc4hLZYPQNlcqewVq+vi61mt6zBDjym9SxIYfPTGaGnlRnyIRyQ53p6vQHtmVSHG2/hlP4BM9m0IqOvkjrx/2QUU3d9ROZbdJ+MFHBnkyFkEog0m/kAMhGHe6KoAaRlOKXRPFte8uGsSTR2zVS7RQZZILyDOdIgH2eBxmzkW3P/210IxtsUcOXHZujFrccISlPaey9V3rw3a/F9GbC7+D+mmnmlYpqChu0PvEGSi8FjmE=";

    /**
     * Written only by show; package-private so ExamplePlay's await can poll its text for a result
     * line.
     */
    TextView mLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "Pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        addButton(root, "Bind account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument names the kind of binding to check; the result arrives in
                // mBindCallback, shared with the email button.
                EGSDKMgr.getInstance().checkIsBind("bindAccount", mBindCallback);
            }
        });
        addButton(root, "Bind email", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().checkIsBind("bindEmail", mBindCallback);
            }
        });
        addButton(root, "Logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().doLogout();
            }
        });
        mLog = new TextView(this);
        root.addView(mLog);
        setContentView(root);

        // init runs before login because it stores the Activity, the app id and the signing key,
        // and starts the config requests.
        EGSDKImpl.getInstance().init(this, APP_ID, APP_KEY);
        // The example run expects "login code=3" after Logout, so a logout also arrives through
        // this callback.
        EGSDKImpl.getInstance().login(new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo info) {
                show("login", code, info);
            }
        });
    }

    private void pay() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("goodsId", "gold60");
        info.put("goodsName", "60 gold");
        info.put("role_id", "role1");
        info.put("server_id", "s1");
        info.put("pay_description", "60 gold for role1");
        EGSDK.PayCallback callback = new EGSDK.PayCallback() {
            @Override
            public void onPayResult(int code) {
                show("pay", code, null);
            }
        };
        // Any return value other than 0 ends the pay here, and the pay options screen never opens.
        if (EGSDKMgr.getInstance().preparePay(info, callback) == 0)
            EGSDKMgr.getInstance().showChoosePayway(info, callback);
    }

    /**
     * A field rather than a new callback per click, so both bind buttons report through the same
     * object.
     */
    private final EGSDK.BindindCallback mBindCallback = new EGSDK.BindindCallback() {
        @Override
        public void onBindResult(int code, EGSDK.UserInfo info) {
            show("bind", code, info);
        }
    };

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * Builds one line per result. For example, what="pay", code=0 and info=null give "pay code=0",
     * while a bind with uid 7 and account hero1 gives "bind code=0 uid=7 account=hero1".
     */
    private void show(final String what, int code, EGSDK.UserInfo info) {
        final String line = what + " code=" + code
                + (info == null ? "" : " uid=" + info.uid + " account=" + info.account);
        System.out.println("[game] " + line);
        // The SDK calls back from its network callbacks, so the TextView is touched only through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each result gets its own line, and await searches the whole text with contains.
                mLog.append(line + "\n");
            }
        });
    }
}
