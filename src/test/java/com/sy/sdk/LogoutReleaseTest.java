package com.sy.sdk;

import static com.sy.sdk.GameCallsTest.role;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.idle;
import static com.sy.sdk.example.GameHost.loggedIn;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.submitLogin;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.ui.widget.GMBall;
import com.sy.sdk.ui.widget.SuspensionBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;
import java.util.Map;

/**
 * G7, G3 and G8 in the order a game makes them in one session (the SDK keeps its state in statics,
 * so one session per class): role data, logout and a new login screen, then release.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutReleaseTest {

    @Test
    public void roleDataThenLogoutThenRelease() {
        // loggedIn records one "login:onSuccess:quitter" event, so the second login below is the
        // one that brings the count to 2.
        ExampleGameActivity game = loggedIn("quitter", "pass1234");

        game.submitExtraData(role("quitter"));
        // The role report reaches the server asynchronously, so wait until one is recorded before
        // reading entry 0.
        waitFor("role report", () -> !server().roleReports().isEmpty());
        Map<String, String> report = server().roleReports().get(0);
        assertEquals("quitter", report.get("username"));
        assertEquals("7", report.get("server_id"));
        assertEquals("r-7", report.get("role_id"));
        assertEquals("Hero", report.get("role_name"));
        assertEquals("12", report.get("role_level"));
        assertEquals("3", report.get("vip_level"));

        // Logout closes the bind-phone prompt and both balls, and tells the game.
        game.initGM(role("quitter"));
        // The GM ball appears only after initGM's reply; wait for it so that logout has both balls
        // and the bind-phone prompt to close.
        waitFor("GM ball", () -> window(GMBall.class) != null);
        assertNotNull(window(SuspensionBall.class));
        assertTrue(showing(game, "BindMobile"));
        game.logout();
        assertTrue(ExampleGameActivity.events.contains("logout"));
        assertFalse(showing(game, "BindMobile"));
        assertNull(window(GMBall.class));
        assertNull(window(SuspensionBall.class));
        // This login goes through the login screen again, unlike the first, which came from
        // loggedIn.
        game.login();
        // the screen keeps the account style of the last login
        submitLogin(dialog(game, "Login"), "quitter", "pass1234");
        waitFor("login again", () -> Collections.frequency(ExampleGameActivity.events, "login:onSuccess:quitter") == 2);
        waitFor("ball", () -> window(SuspensionBall.class) != null);

        // Release from the example game's own onDestroy, with the bind-phone prompt open.
        dialog(game, "BindMobile");
        // Kept from before the destroy so the last check can show that release dropped the
        // singleton and getInstance builds a new one.
        SYSdk sdk = SYSdk.getInstance();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
        // Runs the teardown posted by onDestroy before windows and login state are checked.
        idle();
        assertNull(window(SuspensionBall.class));
        assertFalse(showing(game, "BindMobile"));
        assertFalse(BTSDKConstants.isLogin());
        assertNotSame(sdk, SYSdk.getInstance());
    }
}
