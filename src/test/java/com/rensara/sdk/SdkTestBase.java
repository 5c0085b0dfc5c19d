/*
 * Gives each test a fresh Robolectric Activity with the SDK initialised and VendorServer running.
 * Its callbacks append every result code to one list, and its helpers run the main looper, wait
 * for results, catch the SDK screens as they start, and tap or type into their views. nextCode
 * reads the codes in the order the callbacks delivered them, through a cursor, so a test must read
 * each code before the next. registered and guest are shortcuts that leave the new account in
 * user.
 */
package com.rensara.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rensara.example.ExampleGameActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.stubs.VendorServer;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game Activity with the SDK started as a game starts it, the server stand-in, and the player's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static and never reset, so two names made in the same millisecond still differ across all
     * tests in the JVM.
     */
    private static int names;
    /**
     * JUnit makes a new instance per test, so consumed and codes start empty for each test.
     */
    private int consumed;
    protected Activity game;
    /**
     * A copy-on-write list lets a callback append while the test thread reads it in waitFor, with
     * no extra locking.
     */
    protected final List<Integer> codes = new CopyOnWriteArrayList<>();
    protected volatile EGSDK.UserInfo user;
    protected final EGSDK.LoginCallback loginCb = new EGSDK.LoginCallback() {
        @Override
        public void onLoginResult(int code, EGSDK.UserInfo info) {
            // user is set before the code is added, so once nextCode returns this code, user
            // already holds this result.
            user = info;
            codes.add(code);
        }
    };
    protected final EGSDK.PayCallback payCb = new EGSDK.PayCallback() {
        @Override
        public void onPayResult(int code) {
            codes.add(code);
        }
    };
    protected final EGSDK.BindindCallback bindCb = new EGSDK.BindindCallback() {
        @Override
        public void onBindResult(int code, EGSDK.UserInfo info) {
            user = info;
            codes.add(code);
        }
    };
    protected final NetWorkMgr.EGNetCallBack netCb = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            codes.add(code);
        }
    };

    @Before
    public void startSdk() throws Exception {
        // start returns at once after its first call in the JVM, so accounts and orders carry over
        // between tests.
        VendorServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EGSDKImpl.getInstance().init(game, ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY);
    }

    protected static String newName() {
        // The name joins the millisecond clock modulo 100000 and the counter. At 1234567890123 ms
        // with names at 0 this gives "player90123" + "1", "player901231".
        return "player" + System.currentTimeMillis() % 100000 + (++names);
    }

    protected void grant() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    protected static void waitFor(BooleanSupplier done) {
        // Each wait gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Results posted to the main looper only run when it is idled, so it is idled before
            // every check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            // Past the deadline the assertion fails the test with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next result code that a callback received and returns it. */
    protected int nextCode() {
        // The wait ends once a code past the cursor exists, and that code is then read and the
        // cursor moves on.
        waitFor(() -> codes.size() > consumed);
        return codes.get(consumed++);
    }

    /** The "Action" of the SDK screen started next, or null when none was started. */
    protected String startedAction() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Intents without an "Action" extra are taken from the queue and dropped. The loop ends
        // with null once the queue is empty.
        do {
            started = shadowOf(game).getNextStartedActivity();
        } while (started != null && !started.hasExtra("Action"));
        return started == null ? null : started.getStringExtra("Action");
    }

    /** The SDK screen started next (other intents, such as a permission request, are passed over). */
    protected NewMainDialogActivity screen(String action) {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. Each pass takes one
        // intent from the queue, so intents without "Action" are used up.
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null && started[0].hasExtra("Action"));
        assertEquals(action, started[0].getStringExtra("Action"));
        // The SDK activity is built from the very intent that was started, so it sees the same
        // extras.
        return Robolectric.buildActivity(NewMainDialogActivity.class, started[0]).setup().get();
    }

    protected static void click(Activity a, String id) {
        // Idling first lets pending UI work run before the view is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(RUtils.getId(a, id, "id")).performClick();
    }

    /**
     * The text is set directly, with no key events.
     */
    protected static void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(RUtils.getId(a, id, "id"))).setText(text);
    }

    protected void waitToast(String name) {
        // The expected text is resolved by resource name, so the match does not depend on the
        // language of the strings.
        String text = RUtils.getString(game, name);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected EGSDK.UserInfo guest() {
        NetWorkMgr.getInstance().loginFastDeviceInternal(loginCb);
        // The code is read but not checked. Reading it advances the cursor and ensures user holds
        // this login.
        nextCode();
        return user;
    }

    protected EGSDK.UserInfo registered(String name, String pwd) {
        NetWorkMgr.getInstance().doRegister(name, EGUtil.md5(pwd), loginCb);
        // A refused registration fails the test here, so callers get a newly created account.
        assertEquals(0, nextCode());
        return user;
    }
}
