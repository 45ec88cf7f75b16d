package com.sy.sdk.utls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sy.sdk.SYSdk;
import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private ExampleGameActivity game;

    /**
     * Runs only when a test started the game. The other tests leave game null.
     */
    @After
    public void closeGame() {
        if (game != null) {
            SYSdk.getInstance().onDestroy(game); // what the game's onDestroy does
        }
    }

    @Test
    public void mobileCheck() {
        // Valid numbers have 11 digits and start with 13, 15, 17, 18 or 19.
        for (String ok : new String[]{"13800138000", "15912345678", "18688889999", "17012345678", "19912345678"}) {
            assertTrue(ok, BeanUtl.checkIsMobile(ok));
        }
        // The rejected cases include 10 and 12 digits, a first digit 2 or a "12" prefix, a letter,
        // a leading space, a "+86" prefix and dashes.
        for (String bad : new String[]{null, "", "1380013800", "138001380000", "12800138000", "23800138000",
                "1380013800a", " 13800138000", "+8613800138000", "138-0013-8000"}) {
            assertFalse(bad, BeanUtl.checkIsMobile(bad));
        }
    }

    @Test
    public void idCardCheck() {
        // Accepts the 18-digit form, with an X check character, and the 15-digit form.
        for (String ok : new String[]{"11010519491231002X", "440304199001011233", "320106198512034517",
                "110105491231002"}) {
            assertTrue(ok, BeanUtl.checkIsIDcard(ok));
        }
        // Rejects a wrong last check digit, 17 or 19 digits, a letter, a 15-digit number ending in
        // X, and 16 digits.
        for (String bad : new String[]{null, "", "110105194912310021", "440304199001011234",
                "32010619851203451", "3201061985120345170", "32010619851203451A", "11010549123100X",
                "1101054912310021"}) {
            assertFalse(bad, BeanUtl.checkIsIDcard(bad));
        }
    }

    /** The init sign: lowercase hex MD5 of "k=v&..." followed by the appkey, 32 digits, UTF-8. */
    @Test
    public void md5AsTheInitSignUsesIt() throws Exception {
        // The app key comes right after the last value, with no "&" or name before it.
        String signed = "appid=10001&channel=100&version=1.0&system=1&machine_code=867530912345678" + "5f2b8c3d9e";
        assertEquals("6987f412029e93d963867d474ab8f1cc", EncryptionUtils.getMD5(signed));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", EncryptionUtils.getMD5("363")); // leading zeros kept
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", EncryptionUtils.getMD5("中文"));
    }

    /**
     * The JSON form, as LoggingPresenter and the register presenters save it, is read before the
     * older file, its fields go to the prefs; with a phone in it, auto-login goes by phone.
     */
    @Test
    public void savedAccountJsonFormComesFirstAndAutoLogsIn() throws Exception {
        String uid = GameHost.server().addAccount("jsonsaved", "secret1", "13711112222");
        // An older-form file for another user is also present, so only a JSON form read first can
        // give the asserted phone and auto-login.
        writeOldForm("oldform;secret9;99;13900000000");
        JSONObject saved = new JSONObject();
        saved.put("userName", "jsonsaved");
        saved.put("pwd", "secret1");
        saved.put("phone", "13711112222");
        saved.put("uid", uid);
        FileUtl.saveAccount(context(), saved.toString());

        game = GameHost.start();
        View logging = GameHost.dialog(game, "Logging");
        assertTrue(((TextView) GameHost.widget(logging, "id_logging_account")).getText().toString()
                .endsWith(":13711112222"));
        assertEquals(uid, BtWanSharedPreferencesUtl.getInstance().getUserId()); // read although no trading keys
        GameHost.waitFor("auto-login", () -> ExampleGameActivity.events.contains("login:onSuccess:jsonsaved"));
    }

    /** The older "user;pwd;uid;phone" form: its fields go to the prefs, and auto-login goes by phone. */
    @Test
    public void savedAccountOldFormFillsPrefsAndAutoLogsInByPhone() throws Exception {
        String uid = GameHost.server().addAccount("oldsaved", "secret2", "13912345678");
        FileUtl.saveAccount(context(), ""); // no JSON form, so login reads the older file
        writeOldForm("oldsaved;secret2;" + uid + ";13912345678");

        game = GameHost.start();
        View logging = GameHost.dialog(game, "Logging");
        assertTrue(((TextView) GameHost.widget(logging, "id_logging_account")).getText().toString()
                .endsWith(":13912345678"));
        BtWanSharedPreferencesUtl prefs = BtWanSharedPreferencesUtl.getInstance();
        assertEquals("oldsaved", prefs.getUserName());
        assertEquals("secret2", prefs.getPwd());
        assertEquals(uid, prefs.getUserId());
        assertEquals("13912345678", prefs.getPhone());
        GameHost.waitFor("auto-login", () -> ExampleGameActivity.events.contains("login:onSuccess:oldsaved"));
    }

    /** The SDK only reads this form; nothing in it writes it. */
    private static void writeOldForm(String line) throws Exception {
        // The older form is a single UTF-8 line in account.ini, inside FileUtl's directory.
        FileOutputStream out = new FileOutputStream(new File(FileUtl.getFileDirectory(context()), "account.ini"));
        out.write(line.getBytes("UTF-8"));
        out.close();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
