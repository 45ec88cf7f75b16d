package com.sy.sdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.sy.sdk.SYSdk;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.stub.StandInServer;
import com.sy.sdk.ui.widget.SuspensionBall;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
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
        return launch().get();
    }

    /** Starts the example game as {@link #start()} does; its controller lets a test end the game. */
    public static ActivityController<ExampleGameActivity> launch() {
        server();
        ShadowLog.stream = System.out;
        // Events are cleared so callbacks from an earlier game cannot satisfy this game's waits.
        ExampleGameActivity.events.clear();
        // setup runs create, start and resume, so init begins inside this call.
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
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
        // The account has no phone. A test that needs one adds the account with a phone
        // beforehand.
        server().addAccount(user, password, null);
        ExampleGameActivity game = startToLogin("Login");
        logInByName(game, user, password);
        return game;
    }

    /** As {@link #loggedIn}, with the after-login prompts (bind phone, real name) switched off. */
    public static ExampleGameActivity loggedInWithoutPrompts(String user, String password) {
        // The flags are set before the game starts, so the init reply already carries them.
        server().setInitFlag("bind_mobile_enabled", 0);
        server().setInitFlag("name_auth_enabled", 0);
        return loggedIn(user, password);
    }

    /** Logs in by account name on the login screen the game shows, and waits for the game's login callback. */
    public static void logInByName(Activity game, String user, String password) {
        View login = dialog(game, "Login");
        // The login screen opens in phone mode; this click switches it to account names.
        click(login, "id_login_phone_login"); // the screen opens in phone mode: switch to account names
        submitLogin(login, user, password);
        // The wait is on this user's name, so an earlier login under another name does not count.
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:" + user));
    }

    /** Fills in and submits the login screen as it stands (phone mode unless toggled). */
    public static void submitLogin(View login, String account, String password) {
        type(login, "id_login_accountET", account);
        type(login, "id_login_passwordET", password);
        click(login, "id_login_loginBt");
    }

    /**
     * Releases the SDK (its state lives in statics, which outlive a test) while the game still runs.
     */
    public static void release(Activity game) {
        if (game != null) {
            SYSdk.getInstance().onDestroy(game);
            idle(); // lets the dismissals finish, so the SDK's shared dialogs can show in the next game
        }
    }

    public static String lastToast() {
        // Idling first lets toasts posted to the main looper show before the latest one is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in small real-time steps until the condition holds (at most 20 s). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The condition is checked before the deadline, so a condition that holds on the last poll
        // still passes.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                // The message lists the game's events, to show where the flow stopped.
                assertTrue("timed out waiting for " + what + "; game events: " + ExampleGameActivity.events,
                        System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // The timeout assertion is an Error and passes through unwrapped. Only exceptions from
            // the condition or the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Lets real time pass while the main looper runs (for throttles and timers). */
    public static void pause(long millis) {
        // The looper is idled every 20 ms of real time, with one more idle at the end for work
        // that fell due during the last sleep.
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
            // A non-null view is required too, because callers read widgets from it right after.
            return f != null && f.getDialog() != null && f.getDialog().isShowing() && f.getView() != null;
        });
        // The fragment is looked up again after the wait, since the instance found inside the
        // lambda is not kept.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Waits for a dialog of this class under this tag (several screens share a tag) and returns its view. */
    public static View dialog(Activity activity, String tag, Class<? extends DialogFragment> type) {
        // The class check tells apart the screens that share one tag.
        waitFor(type.getSimpleName() + " " + tag, () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return type.isInstance(f) && showing(activity, tag) && f.getView() != null;
        });
        return dialog(activity, tag);
    }

    /** The back key on the dialog shown under this tag. */
    public static void back(Activity activity, String tag) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static boolean showing(Activity activity, String tag) {
        idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    public static <T extends View> T widget(View root, String id) {
        // Widgets are found by resource name through ReflectResource. A missing one fails with its
        // id in the message.
        T view = ReflectResource.getInstance(root.getContext()).getWidgetView(root, id);
        assertTrue("no widget " + id, view != null);
        return view;
    }

    public static String text(View root, String id) {
        // The widget must be a TextView or a subclass; anything else throws ClassCastException.
        return ((TextView) widget(root, id)).getText().toString();
    }

    public static void type(View root, String id, String text) {
        ((TextView) widget(root, id)).setText(text);
    }

    /** Clicks a widget after the click throttles (RxView.throttleFirst) have let time pass. */
    public static void click(View root, String id) {
        // 1100 ms is waited before every click, so each click adds more than a second to a test.
        pause(1100);
        widget(root, id).performClick();
        idle();
    }

    /** The view of this class the SDK added to the window manager (a ball), or null. */
    public static <T extends View> T window(Class<T> type) {
        idle();
        // All window views are scanned, and the first one of the class is returned.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Taps the floating ball and waits for the account page of the account centre; returns the centre's view. */
    public static View accountCentre(Activity game) {
        waitFor("floating ball", () -> window(SuspensionBall.class) != null);
        window(SuspensionBall.class).performClick(); // a tap: the ball is not stuck to the edge yet
        View centre = dialog(game, "UserCenter");
        // The pages are inflated on a worker thread, then put into the ViewPager.
        ReflectResource res = ReflectResource.getInstance(game);
        waitFor("account page", () -> res.getWidgetView(centre, "id_fragment_account_setting") != null);
        return centre;
    }

    /** Logs in on the stand-in directly (as the game's server could) and returns its reply. */
    public static JSONObject standInLogin(String user, String password) throws Exception {
        return standIn("user_login", "channel", StandInServer.CHANNEL, "username", user, "password", password,
                "machine_code", "test");
    }

    /** Asks the stand-in directly, signed as the SDK signs, to see its state; fields are name, value, ... */
    public static JSONObject standIn(String path, String... fields) throws Exception {
        // The signed string has appid first, then the fields in the order given with raw values.
        // The body has the same pairs with URL-encoded values: the pair (username, "a b") adds
        // "&username=a b" to the signed string and "&username=a+b" to the body.
        StringBuilder signed = new StringBuilder("appid=" + StandInServer.APP_ID);
        StringBuilder body = new StringBuilder(signed);
        // Fields come in name-value pairs; an odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            signed.append('&').append(fields[i]).append('=').append(fields[i + 1]);
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        StringBuilder sign = new StringBuilder();
        // MD5 is taken over the signed string with the app key appended, with no separator.
        for (byte b : MessageDigest.getInstance("MD5").digest((signed + StandInServer.APP_KEY).getBytes("UTF-8"))) {
            // %02x keeps the leading zero, so byte 0x0a gives "0a" and the signature is always 32
            // lowercase hex characters.
            sign.append(String.format("%02x", b));
        }
        body.append("&sign=").append(sign);
        // The path is appended directly to the base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        // setDoOutput makes the request a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                reply.write(b, 0, n);
            }
        }
        // The reply is decoded as UTF-8 and must be a JSON object, or a JSONException is thrown.
        return new JSONObject(reply.toString("UTF-8"));
    }
}
