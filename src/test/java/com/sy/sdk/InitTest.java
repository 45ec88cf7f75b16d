/*
 * Checks how the example game's start ends under Robolectric, with the server set up through
 * server(). The cases are a plain init, an update that is downloaded and handed to the installer,
 * an update that is declined, and an advertisement picture kept on one start and shown on the
 * next. Each test keeps launch()'s controller in running, so endGame can take the activity through
 * pause, stop and destroy. tearDown does this, then resets the server so no update or ad setting
 * carries over. Results are read from ExampleGameActivity.events, from dialogs looked up by tag,
 * and from files and preferences the SDK wrote.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.launch;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.FileUtl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** G1: SYSdk.init from the example game's onCreate, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * This is null while no game is running. endGame sets it back to null, so a test that already
     * ended its game is not destroyed a second time by tearDown.
     */
    private ActivityController<ExampleGameActivity> running;

    /** Starts the example game as GameHost.start does, keeping its controller so the test can end it. */
    private ExampleGameActivity startGame() {
        running = launch();
        return running.get();
    }

    /** The system ends the game's Activity; its onDestroy releases the SDK. */
    private void endGame() {
        if (running != null) {
            running.pause().stop().destroy();
            running = null;
        }
    }

    @After
    public void tearDown() {
        endGame();
        // The reset comes after the game is ended, so setUpdate and setAd flags never reach
        // another test's start.
        server().reset();
    }

    @Test
    public void initSucceeds() throws Exception {
        ExampleGameActivity game = startGame();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        // After the wait, the list must hold exactly that one event, so no failure or extra
        // callback came before it.
        assertEquals(Collections.singletonList("initSucceed"), ExampleGameActivity.events);
        dialog(game, "Login"); // the game logs in once init succeeded
        // RandomThread kept the device's random id for the channel
        String random = read(new File(FileUtl.getFileDirectory(game), "random.ini"));
        // The trimmed file must read "100-" followed by digits, for example "100-42". The actual
        // text is the assertion's message, so a failure shows what was written.
        assertTrue(random, random.matches("100-\\d+"));
    }

    @Test
    public void updateIsDownloadedAndInstalled() throws Exception {
        // The other update test uses the same flags and declines the update successfully, so this
        // is an update the player may skip. Here it is taken.
        server().setUpdate(true, false);
        ExampleGameActivity game = startGame();
        View update = dialog(game, "Update");
        click(update, "id_update_update");
        // Starting the installer is the last step, so once an activity start is queued the
        // download has finished.
        waitFor("install", () -> shadowOf(game).peekNextStartedActivity() != null);

        // the progress screen showed the download to its end
        Dialog updating = ShadowDialog.getLatestDialog();
        View root = updating.getWindow().getDecorView();
        assertEquals(100, ((ProgressBar) widget(root, "id_updateing_progressBar")).getProgress());
        assertEquals("100%", text(root, "id_updateing_progress"));
        assertFalse(showing(game, "Update"));
        assertFalse(showing(game, "Updating"));

        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The test fetches the same APK from the server and compares it byte for byte with the
        // file the install intent points to, which proves the whole file was saved.
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url(server().baseUrl() + "update/update.apk").build()).execute().body().bytes();
        assertArrayEquals(served, readBytes(new File(install.getData().getPath())));
        // Taking the update ends the start here; init never reports success to the game.
        assertFalse(ExampleGameActivity.events.contains("initSucceed"));
    }

    @Test
    public void optionalUpdateDeclinedCompletesInit() {
        server().setUpdate(true, false);
        ExampleGameActivity game = startGame();
        View update = dialog(game, "Update");
        // While the update dialog waits for an answer, nothing has reached the game.
        assertTrue(ExampleGameActivity.events.isEmpty());
        click(update, "id_update_no_update");
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        assertFalse(showing(game, "Update"));
        assertFalse(showing(game, "Updating"));
    }

    @Test
    public void cachedAdShowsOnNextStartAndClosingItCompletesInit() {
        server().setAd(true);
        // This URL is what the SDK should keep as its cached advertisement once the first start
        // has fetched it.
        String picture = server().baseUrl() + "assets/ad.png";
        // first start: no picture cached yet, so init succeeds at once and the picture is kept
        ExampleGameActivity first = startGame();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        assertFalse(showing(first, "Advertisement"));
        // Init does not wait for the picture, so the test polls the preference after initSucceed
        // instead of checking it at once.
        waitFor("picture cached", () -> picture.equals(BtWanSharedPreferencesUtl.getInstance().getCacheAdvertisement()));
        // Ending the first game makes the next startGame a new activity that reads the cache.
        endGame();

        // next start: the cached picture shows first
        ExampleGameActivity game = startGame();
        View ad = dialog(game, "Advertisement");
        assertNotNull(((ImageView) widget(ad, "id_advertisement_img")).getDrawable());
        // The ad dialog holds init back, so no event has reached the game yet.
        assertTrue(ExampleGameActivity.events.isEmpty());

        click(ad, "id_advertisement_img"); // a tap opens ad_url
        // getNextStartedActivity takes the started intent off the shadow's queue. It must be the
        // view intent for the server's ad page.
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server().baseUrl() + "ad.html", open.getDataString());

        // Skipping closes the ad and lets init finish, and the game then opens its login dialog.
        click(ad, "id_advertisement_skip");
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        assertFalse(showing(game, "Advertisement"));
        dialog(game, "Login");
    }

    @Test
    public void adThatCannotShowStillCompletesInit() {
        server().setAd(true);
        String picture = server().baseUrl() + "assets/ad.png";
        startGame();
        waitFor("picture cached", () -> picture.equals(BtWanSharedPreferencesUtl.getInstance().getCacheAdvertisement()));
        endGame();

        // the game goes to the background before init's answer, so the ad cannot show
        running = launch();
        running.pause().saveInstanceState(new Bundle()).stop();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
    }

    private static String read(File file) throws IOException {
        // trim drops surrounding whitespace, such as a final newline, so matches() sees only the
        // id.
        return new String(readBytes(file), "UTF-8").trim();
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                // read may return fewer bytes than asked, so the loop continues from offset n. A
                // negative result means the file ended early, and any remaining bytes stay zero.
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            return bytes;
        }
    }
}
