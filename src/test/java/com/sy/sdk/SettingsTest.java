package com.sy.sdk;

import static com.sy.sdk.example.GameHost.accountCentre;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Switch;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * P19, the settings screen, reached from a tap on the floating ball after a login; its helper serves the other
 * Settings*Test classes (one class per started game: the SDK inits once per JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** P19: the switch follows and sets the saved auto-login; the host app's version (its manifest's versionName) is shown. */
    @Test
    public void settingsSwitchAutoLoginAndShowVersion() {
        ExampleGameActivity game = loggedInWithoutPrompts("set19", "secret19");
        View settings = openSettings(game);
        // The expected value follows the versionName in the test app's manifest; change both
        // together.
        assertEquals("v1.0", text(settings, "id_setting_version"));
        Switch autoLogin = widget(settings, "id_setting_switch");
        // This reads the saved value instead of assuming a default, so it passes whatever the
        // preferences hold.
        boolean saved = BtWanSharedPreferencesUtl.getInstance().getAutoLogin();
        assertEquals(saved, autoLogin.isChecked());
        // One click flips the switch and saves the new value at once; no confirm step.
        click(settings, "id_setting_switch");
        assertEquals(!saved, BtWanSharedPreferencesUtl.getInstance().getAutoLogin());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the floating ball, waits for the account page and taps its settings icon. */
    static View openSettings(ExampleGameActivity game) {
        // accountCentre already waits for the floating ball and the account page, so the settings
        // icon exists here.
        click(accountCentre(game), "id_fragment_account_setting");
        return dialog(game, "Setting");
    }
}
