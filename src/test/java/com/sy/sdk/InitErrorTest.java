package com.sy.sdk;

import static com.sy.sdk.example.GameHost.launch;
import static com.sy.sdk.example.GameHost.waitFor;
import static org.junit.Assert.assertEquals;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.utls.HttpUtl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

import okhttp3.OkHttpClient;

/**
 * G1's error codes. Apart from InitTest: a refused sign stops init for the rest of the process
 * (BTSDKConstants.canInit), and each test class runs in its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class InitErrorTest {

    private ActivityController<ExampleGameActivity> running;

    @After
    public void tearDown() {
        if (running != null) {
            // Ending the Activity runs its onDestroy, which releases the SDK.
            running.pause().stop().destroy();
        }
        // The static id and key are restored so later tests launch with the real pair.
        ExampleGameActivity.appId = ExampleGameActivity.APP_ID;
        ExampleGameActivity.appKey = ExampleGameActivity.APP_KEY;
    }

    /** No SdkConfig.xml entry for the app id gives -2; the stand-in refusing the sign gives -1. */
    @Test
    public void initDefeatedCodes() {
        // An app id with no SdkConfig.xml entry fails before any request, so -2 is checked without
        // waiting.
        ExampleGameActivity.appId = "20002";
        running = launch();
        assertEquals(Collections.singletonList("initDefeated:-2"), ExampleGameActivity.events);
        // The first run is ended before the second launch.
        running.pause().stop().destroy();

        ExampleGameActivity.appId = ExampleGameActivity.APP_ID;
        // A wrong key makes the server refuse the sign; the -1 comes after a round trip, so the
        // test waits.
        ExampleGameActivity.appKey = "0000000000";
        running = launch();
        waitFor("init refused", () -> !ExampleGameActivity.events.isEmpty());
        assertEquals(Collections.singletonList("initDefeated:-1"), ExampleGameActivity.events);
    }

    /** A network error on the init request (the URL map came) gives -1 at once. */
    @Test
    public void initNetworkErrorIsReported() throws Exception {
        BTSDKConstants.setCanInit(true); // a refused sign in another test stops init for the process
        // HttpUtl's static client is swapped through reflection; only the user_init request fails,
        // so the URL map request still goes through.
        Field client = HttpUtl.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/user_init")) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            running = launch();
            // A fixed wait, then an exact list check, so any second event arriving late also fails
            // the test.
            GameHost.pause(1500);
            assertEquals(Collections.singletonList("initDefeated:-1"), ExampleGameActivity.events);
        } finally {
            // Cleared in finally so the failing client does not outlive this test, even when the
            // assertion fails.
            client.set(null, null);
        }
    }
}
