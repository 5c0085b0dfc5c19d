package com.rensara.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.stubs.VendorServer;
import com.rensara.utils.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the server stand-in and plays the host's and
 * the player's part: start the game, tap guest, bind an account, pay with EG points, log out. The
 * game prints what its callbacks receive. Not a test: the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlay {

    private ExampleGameActivity game;

    @Test
    public void play() throws Exception {
        VendorServer.start();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        tap(screen(), "eg_btn_guest");
        await("login code=0");

        String name = "hero" + System.currentTimeMillis() % 1000000;
        tapButton("Bind account");
        NewMainDialogActivity bind = screen();
        type(bind, "eg_edit_bind_account", name);
        type(bind, "eg_edit_bind_password", "secret1");
        tap(bind, "eg_btn_bind_account");
        await("bind code=0");

        tapButton("Pay");
        tap(screen(), "eg_btn_pay_egpoint");
        NewMainDialogActivity pay = screen();
        type(pay, "eg_edit_pay_password", "secret1");
        tap(pay, "eg_btn_pay");
        await("pay code=0");

        tapButton("Logout");
        await("login code=3");
    }

    private NewMainDialogActivity screen() throws Exception {
        Intent[] started = new Intent[1];
        // Passes over other intents, such as the entry screen's permission request.
        waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null && started[0].hasExtra("Action"));
        return Robolectric.buildActivity(NewMainDialogActivity.class, started[0]).setup().get();
    }

    private void tapButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void tap(Activity a, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(RUtils.getId(a, id, "id")).performClick();
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(RUtils.getId(a, id, "id"))).setText(text);
    }

    private void await(String line) throws Exception {
        waitUntil(() -> game.mLog.getText().toString().contains(line));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("the game did not get its result in time");
    }
}
