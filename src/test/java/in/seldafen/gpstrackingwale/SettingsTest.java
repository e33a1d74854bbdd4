/*
 * Robolectric tests for the Settings screen and what it opens: startup screen, alert switches and
 * tone, password, language, app lock, marker colours and logout. Most tests start with
 * openSettings, then follow the shown fragment in content_frame through shown and loaded. Each
 * change is checked where it is kept: server-side settings on the stub server's rows through
 * stored, and phone-side values through PrefManager. Some tests then restart Home or Login to
 * prove the stored value takes effect.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.LanguageSelectionActivity;
import in.seldafen.gpstrackingwale.activities.LoginActivity;
import in.seldafen.gpstrackingwale.activities.PasswordActivity;
import in.seldafen.gpstrackingwale.activities.PasswordSetActivity;
import in.seldafen.gpstrackingwale.activities.SplashActivity;
import in.seldafen.gpstrackingwale.fragments.ChangeColorFragment;
import in.seldafen.gpstrackingwale.fragments.MapViewFragment;
import in.seldafen.gpstrackingwale.fragments.SettingFragment;
import in.seldafen.gpstrackingwale.fragments.SettingNotificationFragment;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Signs in and opens Settings from the drawer, once its settings have loaded. Home's vehicle list is waited for
     * first: its reply starts the news request, which would otherwise fail, and say so, in a test that then takes
     * the server down.
     */
    static HomeActivity openSettings() {
        HomeActivity home = signIn();
        vehicleList(home);
        return openSettings(home);
    }

    /** Opens Settings from the drawer and waits until it has loaded. */
    static HomeActivity openSettings(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Both must hold: SettingFragment is shown and its request has been answered.
        idleUntil(() -> shown(home) instanceof SettingFragment && loaded(home));
        return home;
    }

    static Fragment shown(HomeActivity home) {
        // Returns null when nothing is in content_frame, and callers then fail on a
        // NullPointerException.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown screen's request has been answered (its progress bar is gone). */
    static boolean loaded(HomeActivity home) {
        View v = shown(home).getView();
        // The view is null before creation. The check only fits screens whose layout has
        // simpleProgressBar; without it the lookup returns null and this line throws.
        return v != null && v.findViewById(R.id.simpleProgressBar).getVisibility() == View.GONE;
    }

    static Dialog dialog() {
        // The latest dialog from any screen, so it is read right after the click that opened it.
        return ShadowDialog.getLatestDialog();
    }

    static JSONObject stored(String table, String key, String value) {
        // The returned row is changed directly in one test before sign-in, and the server then
        // sends that value.
        return StubServer.db().find(table, key, value);
    }

    static void openAlerts(HomeActivity home) {
        // Tapping Notification in Settings replaces the screen, which is ready once its alerts
        // have loaded.
        click(home, R.id.tvNotification);
        idleUntil(() -> shown(home) instanceof SettingNotificationFragment && loaded(home));
    }

    static boolean on(Activity a, int id) {
        // The view must be a Switch or the cast fails.
        return ((Switch) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsShowTheStoredStartupScreenAndAlertSwitches() throws Exception {
        // StartupScreen is set on the server row before sign-in, so Settings loads MapView.
        stored("Settings", "UserID", "101").put("StartupScreen", "MapView");
        HomeActivity home = openSettings();
        click(home, R.id.tvStartUpScreen);
        assertTrue(((RadioButton) dialog().findViewById(R.id.rbMapView)).isChecked());
        // Cancel closes the dialog without saving.
        dialog().findViewById(R.id.btnStartupCancel).performClick();

        openAlerts(home);
        assertFalse(on(home, R.id.switchNotificationAc));
        assertFalse(on(home, R.id.switchNotificationVibration));
        assertTrue(on(home, R.id.switchNotificationIgn));
        assertTrue(on(home, R.id.switchNotificationGeofence));
    }

    @Test
    public void alertSwitchesAreSavedWhileSoundAndToneStayOnThePhone() throws Exception {
        HomeActivity home = openSettings();
        // Nothing chosen yet: PrefManager's "Default" is shown as the default tone
        assertEquals("Default", ((TextView) home.findViewById(R.id.tvNotificationToneTitle)).getText().toString());
        openAlerts(home);
        // Toggling the two switches flips ignition off and AC on. Saving sends them, and the
        // server keeps them as the strings "false" and "true".
        click(home, R.id.switchNotificationIgn);
        click(home, R.id.switchNotificationAc);
        click(home, R.id.btnSaveNotificationSetting);
        waitForToast(string(R.string.notification_setting_updated));
        JSONObject row = stored("Settings", "UserID", "101");
        assertEquals("false", row.getString("IgnitionAlert"));
        assertEquals("true", row.getString("ACAlert"));

        // Sound is a phone setting, stored as "False" or "True" with a capital letter. Turning it
        // off hides the tone row.
        click(home, R.id.switchEnableSound);
        PrefManager prefs = new PrefManager(app());
        assertEquals("False", prefs.getSoundenable());
        assertEquals(View.GONE, home.findViewById(R.id.rlNotificationTone).getVisibility());
        click(home, R.id.switchEnableSound);
        assertEquals("True", prefs.getSoundenable());
        click(home, R.id.tvChangeTone);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // RESULT_OK with an empty intent carries no picked ringtone URI, which the app records as
        // a silent tone.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertTrue(prefs.isNotificationToneSilent());
        assertEquals("Silent", ((TextView) home.findViewById(R.id.tvNotificationToneTitle)).getText().toString());
        // No server row gained a SoundEnable field, so sound stays on the phone.
        assertEquals(0, StubServer.db().table("Settings").stream().filter(r -> r.has("SoundEnable")).count());

        // Reopening the alerts reloads them from the server. They match what was saved, and sound
        // keeps its phone value.
        home.onBackPressed();
        idleUntil(() -> shown(home) instanceof SettingFragment && loaded(home));
        openAlerts(home);
        assertFalse(on(home, R.id.switchNotificationIgn));
        assertTrue(on(home, R.id.switchNotificationAc));
        assertTrue(on(home, R.id.switchEnableSound));
    }

    @Test
    public void failedSettingsRequestsSaySoAndAnUnloadedAlertsScreenSavesNothing() {
        HomeActivity home = openSettings();
        openAlerts(home);
        // The server goes down after the alerts have loaded, so only the save fails and the
        // progress bar is hidden again.
        Utils.url = SERVER_DOWN;
        click(home, R.id.btnSaveNotificationSetting);
        waitForToast(string(R.string.request_failed));
        assertTrue(loaded(home));

        ShadowToast.reset();
        // Going back reloads Settings, which fails too.
        home.onBackPressed();
        idleUntil(() -> shown(home) instanceof SettingFragment && loaded(home));
        waitForToast(string(R.string.request_failed));

        ShadowToast.reset();
        // Reopening the alerts fails to load, and Save stays disabled so an empty form is never
        // sent.
        openAlerts(home);
        waitForToast(string(R.string.request_failed));
        assertFalse(home.findViewById(R.id.btnSaveNotificationSetting).isEnabled());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndMatchingNewOnes() throws Exception {
        HomeActivity home = openSettings();
        PrefManager prefs = new PrefManager(app());
        // The old token is kept to show that a successful change replaces it.
        String oldToken = prefs.getAccesstoken();
        click(home, R.id.tvChangePassword);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edOldPassword)).setText("wrong");
        ((EditText) d.findViewById(R.id.edNewPassword)).setText("ravi@456");
        ((EditText) d.findViewById(R.id.edRetypePassword)).setText("ravi@456");
        d.findViewById(R.id.btnChngPassSubmit).performClick();
        // The wrong old password is rejected with this message.
        waitForToast("Old password is wrong");
        ((EditText) d.findViewById(R.id.edOldPassword)).setText(PASSWORD);
        ((EditText) d.findViewById(R.id.edRetypePassword)).setText("ravi@457");
        // The old password is now right, but the retyped one differs, so the mismatch message
        // follows.
        d.findViewById(R.id.btnChngPassSubmit).performClick();
        waitForToast(string(R.string.password_not_matched));
        ((EditText) d.findViewById(R.id.edRetypePassword)).setText("ravi@456");
        d.findViewById(R.id.btnChngPassSubmit).performClick();
        waitForToast(string(R.string.password_updated));
        // Success closes the dialog.
        assertFalse(d.isShowing());
        JSONObject user = stored("Users", "UserID", "101");
        // The stored token is the new one the server keeps for user 101.
        assertEquals(user.getString("AccessToken"), prefs.getAccesstoken());
        assertNotEquals(oldToken, prefs.getAccesstoken());

        // "0" is the signed-out user value that logout also leaves, so LoginActivity shows its
        // form.
        prefs.setUser("0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, "ravi@456");
        click(login, R.id.cbTermCondition);
        click(login, R.id.btnLogin);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Login with the new password leads to Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapViewChosenAsStartupScreenOpensHomeOnTheMap() throws Exception {
        HomeActivity home = openSettings();
        click(home, R.id.tvStartUpScreen);
        dialog().findViewById(R.id.rbMapView).performClick();
        dialog().findViewById(R.id.btnStartupSubmit).performClick();
        waitForToast(string(R.string.startup_screen_updated));
        // The choice is stored both on the server and in PrefManager.
        assertEquals("MapView", stored("Settings", "UserID", "101").getString("StartupScreen"));
        assertEquals("MapView", new PrefManager(app()).getStartupscreen());

        // A fresh Home opens straight on the map, taken from the stored startup screen.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(next) instanceof MapViewFragment);
    }

    /** Chooses a language in Settings; the app restarts on the Home screen, where Settings is opened again. */
    static HomeActivity chooseLanguage(HomeActivity home, int language) {
        click(home, R.id.tvLanguage);
        AlertDialog d = (AlertDialog) dialog();
        d.findViewById(language).performClick();
        idleUntil(() -> true); // the OK button's own listener is set when the dialog has shown
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Home finishes and starts itself again, and that restart intent builds the next Home.
        idleUntil(home::isFinishing);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        return openSettings(Robolectric.buildActivity(HomeActivity.class, restart).setup().get());
    }

    @Test
    public void hindiChosenInSettingsIsStoredAndAppliedThenEnglishComesBack() throws Exception {
        HomeActivity next = chooseLanguage(openSettings(), R.id.rbHindi);
        // The confirmation toast is still the latest after the restart.
        assertEquals(string(R.string.language_setting_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Hindi", stored("Settings", "UserID", "101").getString("Language"));
        assertEquals("hi", new PrefManager(app()).GetLocale());
        // The new Home's configuration uses the chosen locale.
        assertEquals("hi", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The Language row's label is now in Hindi.
        assertEquals(List.of("भाषा"), texts(next.findViewById(R.id.tvLanguage)));

        // Choosing English goes through the same restart and brings the English label back.
        HomeActivity english = chooseLanguage(next, R.id.rbEnglish);
        assertEquals("English", stored("Settings", "UserID", "101").getString("Language"));
        assertEquals(List.of("Language"), texts(english.findViewById(R.id.tvLanguage)));
    }

    @Test
    public void appLockOnAsksForANewPinThenAtTheNextStart() {
        HomeActivity home = openSettings();
        click(home, R.id.tvSetPin);
        Dialog d = dialog();
        Switch lock = (Switch) d.findViewById(R.id.switchAppLock);
        // The app lock starts off. Turning it on and submitting asks for a new PIN before anything
        // is stored.
        assertFalse(lock.isChecked());
        lock.performClick();
        d.findViewById(R.id.btnAppLockSubmit).performClick();
        PasswordSetActivity set = next(home, PasswordSetActivity.class);
        type(set, R.id.edPin, "2468");
        type(set, R.id.edConfirmPin, "2468");
        click(set, R.id.btnSubmit);
        // The PIN is kept on the phone.
        assertEquals("2468", new PrefManager(app()).getPinCode());

        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a PIN set, LoginActivity goes straight to PasswordActivity.
        assertEquals(PasswordActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedMarkerColourRecoloursThatStatusAndDefaultResetsIt() {
        HomeActivity home = openSettings();
        click(home, R.id.tvchangeVehicleColor);
        idleUntil(() -> shown(home) instanceof ChangeColorFragment);
        click(home, R.id.imgRunningChangeColor);
        Dialog d = dialog();
        ((SeekBar) d.findViewById(R.id.colorSeekBar)).setProgress(50);
        d.findViewById(R.id.btnSaveRunningPrefrence).performClick();
        idleUntil(() -> shown(home) instanceof ChangeColorFragment && shown(home).getView() != null);
        // The colour is stored as the decimal string of this signed int, and the alpha of FF makes
        // it a negative number.
        int running = 0xFF4400E6;
        assertEquals(String.valueOf(running), new PrefManager(app()).getRunningcolorcode());
        assertEquals(running, markerBody(home, R.id.imgRunningChangeColor));
        // The idle marker keeps its own colour.
        assertEquals(0xFFFFEB3B, markerBody(home, R.id.imgIdleChangeColor));

        // On the map, the first vehicle (11, moving) takes the colour, the second (12, idle) keeps its own
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map, 0);
        // All six markers must exist, and the second must have its icon, before colours are
        // compared.
        idleUntil(() -> shown(home) instanceof MapViewFragment && mapMarkers(home).size() == 6
                && mapMarkers(home).get(1).getIcon() != null);
        // The failure message lists every colour found on the first marker.
        assertTrue(colours(mapMarkers(home).get(0)).toString(), colours(mapMarkers(home).get(0)).contains(running));
        assertTrue(colours(mapMarkers(home).get(1)).contains(0xFFFFEB3B));
        assertFalse(colours(mapMarkers(home).get(1)).contains(running));

        home.onBackPressed();
        idleUntil(() -> shown(home) instanceof ChangeColorFragment && shown(home).getView() != null);
        click(home, R.id.btnDefaultRunningColor);
        // Default restores the running marker to 0xFF4CAF50, which shows after the screen is
        // redrawn.
        idleUntil(() -> markerBody(home, R.id.imgRunningChangeColor) == 0xFF4CAF50);
    }

    static Set<Integer> colours(Marker m) {
        // Every pixel of the icon is scanned, so a colour anywhere on the marker counts.
        Bitmap b = m.getIcon().getBitmap();
        Set<Integer> out = new HashSet<>();
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                out.add(b.getPixel(x, y));
            }
        }
        return out;
    }

    static List<Marker> mapMarkers(HomeActivity home) {
        // The map fragment is a child of the shown map screen, not of Home.
        return ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
    }

    /** The colour of the marker image's body, where marker_car3 has its #FF0FAF84 pixels. */
    static int markerBody(HomeActivity home, int id) {
        ImageView img = (ImageView) shown(home).getView().findViewById(id);
        // Only one pixel is read, so the check depends on (15, 20) lying on the body of the image
        // as loaded.
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(15, 20);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerToo() throws Exception {
        HomeActivity home = openSettings();
        PrefManager prefs = new PrefManager(app());
        String oldToken = prefs.getAccesstoken();
        click(home, R.id.tvLogOut);
        // Logout opens Login and finishes Home.
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("0", prefs.checkUser());
        // The server clears the token too, so the old session has no valid token left.
        assertEquals("", stored("Users", "UserID", "101").getString("AccessToken"));

        // A copy of the old session is refused at the next start
        prefs.setUser("101");
        // The earlier user and token are put back on the phone.
        prefs.setAccesstoken(oldToken);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LanguageSelectionActivity.class);
        // Splash sends the refused session to language selection and signs the user out again.
        assertEquals("0", prefs.checkUser());
    }
}
