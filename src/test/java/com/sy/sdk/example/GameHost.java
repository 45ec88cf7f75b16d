package com.sy.sdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Test helper: starts the stand-in server and the example game, runs the main looper in real time
 * (the SDK's timers and RxJava run on the wall clock), and works the SDK's widgets by name.
 */
public class GameHost {

    public static StandInServer server() {
        return StandInServer.start();
    }

    /** Starts the example game, which calls init (and login once init succeeds). */
    public static ExampleGameActivity start() {
        server();
        ShadowLog.stream = System.out;
        ExampleGameActivity.events.clear();
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** Starts the game and waits until the login screen (or the auto-login screen) shows. */
    public static ExampleGameActivity startToLogin(String tag) {
        ExampleGameActivity game = start();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        dialog(game, tag);
        return game;
    }

    /** Adds an account on the stand-in, starts the game and logs in by account name on the login screen. */
    public static ExampleGameActivity loggedIn(String user, String password) {
        server().addAccount(user, password, null);
        ExampleGameActivity game = startToLogin("Login");
        View login = dialog(game, "Login");
        click(login, "id_login_phone_login"); // the screen opens in phone mode: switch to account names
        type(login, "id_login_accountET", user);
        type(login, "id_login_passwordET", password);
        click(login, "id_login_loginBt");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:" + user));
        return game;
    }

    public static String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in small real-time steps until the condition holds (at most 20 s). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                assertTrue("timed out waiting for " + what + "; game events: " + ExampleGameActivity.events,
                        System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets real time pass while the main looper runs (for throttles and timers). */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Waits for the SDK dialog shown under this fragment tag and returns its content view. */
    public static View dialog(Activity activity, String tag) {
        waitFor("dialog " + tag, () -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing() && f.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    public static boolean showing(Activity activity, String tag) {
        idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    public static <T extends View> T widget(View root, String id) {
        T view = ReflectResource.getInstance(root.getContext()).getWidgetView(root, id);
        assertTrue("no widget " + id, view != null);
        return view;
    }

    public static void type(View root, String id, String text) {
        ((TextView) widget(root, id)).setText(text);
    }

    /** Clicks a widget after the click throttles (RxView.throttleFirst) have let time pass. */
    public static void click(View root, String id) {
        pause(1100);
        widget(root, id).performClick();
        idle();
    }
}
