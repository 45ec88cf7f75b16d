/*
 * Drives the real-name form reached from settings after a login that has the after-login prompts
 * off, and checks the success toast. A direct login to the server then confirms that the card
 * number and name were stored. Tapping the same settings entry again opens a details screen, which
 * shows both values masked.
 */
package com.sy.sdk;

import static com.sy.sdk.SettingsTest.openSettings;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sy.sdk.example.ExampleGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P18 from settings: the real-name data sent and stored, then shown masked on the details screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRealNameTest {

    @Test
    public void realNameThenItsDetails() throws Exception {
        // Both prompts are off, so the Authentication form opens only through the settings entry
        // tapped below.
        ExampleGameActivity game = loggedInWithoutPrompts("set18", "secret18");
        click(openSettings(game), "id_setting_real_name_authentication");
        View auth = dialog(game, "Authentication");
        type(auth, "id_real_name_authentication_name", "张三");
        type(auth, "id_real_name_authentication_cardNum", "11010519491231002X");
        click(auth, "id_real_name_authentication_submit");
        // Submitting returns to the Setting dialog. The test waits for it before lastToast, which
        // idles the looper first.
        View settings = dialog(game, "Setting");
        assertEquals("实名认证成功!", lastToast());
        // standInLogin sends a signed user_login straight to the server and skips the SDK's UI.
        // Its data object therefore shows what the server stored, not what the form holds.
        JSONObject data = standInLogin("set18", "secret18").getJSONObject("data");
        assertEquals("11010519491231002X", data.getString("id_card"));
        assertEquals("张三", data.getString("id_name"));

        // The same entry now has a real name on record, so it opens AuthenticationDetails instead
        // of the Authentication form.
        click(settings, "id_setting_real_name_authentication");
        View details = dialog(game, "AuthenticationDetails");
        assertEquals("姓名:张*", text(details, "id_authentication_details_name"));
        // The 18-character number keeps its first 4 and last 4 characters, and the 10 between
        // become asterisks. The name keeps only its first character.
        assertEquals("证件号:1101**********002X", text(details, "id_authentication_details_cardNum"));
    }
}
