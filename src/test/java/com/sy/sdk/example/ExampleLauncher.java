package com.sy.sdk.example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server and the example game under Robolectric, and lets it run until the
 * login screen shows. Run it with: mvn -B test -Dtest=ExampleLauncher
 * It prints each callback the game gets, e.g. "[example game] initSucceed".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        // start does not wait for anything, so init is waited for separately.
        ExampleGameActivity game = GameHost.start();
        GameHost.waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        // This waits up to 20 s for the login dialog. showing then checks it again after idling.
        GameHost.dialog(game, "Login");
        System.out.println("[example game] the SDK's login screen shows");
        assertTrue(GameHost.showing(game, "Login"));
    }
}
