/*
 * Robolectric tests that drive the vehicle screens reached from the home list: history playback,
 * geofence creation, engine lock and vehicle info. Most tests go through open(), which signs in,
 * selects a vehicle row and taps one tile of the vehicle's sheet. Each test then checks both the
 * views and the rows that StubServer.db() holds afterwards. The app under test keeps its selection
 * and settings in static fields (AllDeviceFragment.VehicleName, VehicleID and latitude,
 * HistoryActivity.StartDate and EndDate, Utils.url), which the tests read or overwrite directly.
 * Time-based behaviour, such as playback and the lock countdown, is advanced by idling the main
 * looper for set durations.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.seldafen.gpstrackingwale.activities.GeofenceActivity;
import in.seldafen.gpstrackingwale.activities.HistoryActivity;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.VehicleInfoActivity;
import in.seldafen.gpstrackingwale.activities.VehicleLockActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest extends AppTestBase {

    /** Signs in, taps the vehicle in the list and then the sheet's tile; returns the screen it opens. */
    private static <T extends Activity> T open(String name, int tile, Class<T> screen) {
        HomeActivity home = signIn();
        RecyclerView list = vehicleList(home);
        // The RecyclerView binds only the rows on screen, so this scrolls one position at a time
        // until the named row is bound, stopping after the last item; if no row matches, row()
        // returns null and the click below throws NullPointerException.
        for (int i = 0; row(list, name) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        row(list, name).performClick();
        // Waits until the fragment has stored this vehicle as the selection, so the tile below
        // acts on it and not on an earlier one.
        idleUntil(() -> name.equals(AllDeviceFragment.VehicleName));
        click(home, tile);
        return next(home, screen);
    }

    /**
     * Searches only the bound child views, not the adapter's data, so a row that has been scrolled
     * away is not found.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvDeviceName);
            if (tv != null && tv.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static GoogleMap map(Activity a) {
        SupportMapFragment f = (SupportMapFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives after the fragment is created, so this idles until the fragment reports
        // it instead of reading null.
        idleUntil(() -> f.getMap() != null);
        return f.getMap();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submitPassword(String password) {
        // Uses the most recently shown dialog, so it must be called right after the action that
        // opens the password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edPassword)).setText(password);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    // ---------------------------------------------------------------- history

    private static void chooseRange(int radio) {
        // Takes the latest dialog, so the range picker must be the last dialog shown, as it is
        // after a screen opens or after the imgHistory button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void historyDrawsTheTrackAndPlaysItBack() {
        HistoryActivity screen = open("Swift Dzire", R.id.ll_history, HistoryActivity.class);
        GoogleMap map = map(screen);
        assertEquals("Swift Dzire", text(screen, R.id.tvToolbarTitle));
        chooseRange(R.id.rbTwoHourHistory);
        idleUntil(() -> !map.getPolylines().isEmpty());
        // Titles are collected in the order getMarkers() returns the markers, so indexOf below
        // finds the matching marker only while both calls list them in the same order.
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Start", "Finish")));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertTrue(line.size() > 10);
        Marker finish = map.getMarkers().get(titles.indexOf("Finish"));
        // The Finish marker sits on the polyline's last point; only latitude is compared, with a
        // 1e-9 tolerance.
        assertEquals(line.get(line.size() - 1).latitude, finish.getPosition().latitude, 1e-9);
        // A marker with a null title stands for a stop, as opposed to the titled Start and Finish
        // markers.
        assertTrue("a numbered stop before the drive", titles.contains(null));

        click(screen, R.id.btnPlay);
        // Advancing the main looper clock by 3 s lets the playback ticks run and fill the speed,
        // distance and date fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // In the Java literal "\\" is one backslash, so the label must end in " Km\Hr".
        assertTrue(text(screen, R.id.tvSpeed).endsWith(" Km\\Hr"));
        assertTrue(text(screen, R.id.tvTodaykm).endsWith("Km"));
        assertFalse(text(screen, R.id.tvDate).isEmpty());
    }

    @Test
    public void historyRefusesLongRangesAndSaysWhenThereIsNoData() {
        HistoryActivity screen = open("Staff Bus", R.id.ll_history, HistoryActivity.class);
        map(screen);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.rbCustom).performClick();
        ((EditText) range.findViewById(R.id.edFromDate)).setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 9 * 86_400_000L)));
        range.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please select date range in 7 days.");
        // A rejected range leaves the picker open, so it is cancelled by hand before the next
        // range is chosen.
        assertTrue(range.isShowing());
        range.findViewById(R.id.btnCancel).performClick();

        click(screen, R.id.imgHistory);
        chooseRange(R.id.rbTwentyFourHourHistory);
        // The message dialog is told apart from the range picker because it lacks the
        // rgLocationOption group.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rgLocationOption) == null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.history_data_not_available)));
    }

    @Test
    public void aNewRangePlaysBackFromItsFirstPoint() {
        HistoryActivity screen = open("Swift Dzire", R.id.ll_history, HistoryActivity.class);
        GoogleMap map = map(screen);
        chooseRange(R.id.rbTwoHourHistory);
        idleUntil(() -> !map.getPolylines().isEmpty());
        click(screen, R.id.btnPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        click(screen, R.id.imgHistory);
        chooseRange(R.id.rbTwoHourHistory);
        idleUntil(() -> !map.getPolylines().isEmpty());
        click(screen, R.id.btnPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads the stored fixes for the same window the screen asked for. After 1 s of playback
        // on the new range, the date shown must be that of the window's first fix, so playback has
        // started over and not carried on from the first run.
        List<JSONObject> fixes = StubServer.db().fixes("358000000000011", Db.parseDate(HistoryActivity.StartDate), Db.parseDate(HistoryActivity.EndDate));
        assertEquals(fixes.get(0).optString("Date"), text(screen, R.id.tvDate));
    }

    @Test
    public void playCanBePressedOnlyForATrackOfTwoPointsOrMore() {
        // A single fix in the last hour is not enough to draw a track, so the screen reports no
        // data and Play stays unclickable.
        StubServer.db().addFix("358000000000014", 18.5300, 73.8600, 0);
        HistoryActivity screen = open("Staff Bus", R.id.ll_history, HistoryActivity.class);
        GoogleMap map = map(screen);
        chooseRange(R.id.rbOneHourHistory);
        waitForToast(string(R.string.no_data_available));
        assertFalse(screen.findViewById(R.id.btnPlay).isClickable());

        // A second fix makes a two-point track, so re-querying the same range draws a line and
        // enables Play.
        StubServer.db().addFix("358000000000014", 18.5310, 73.8610, 20);
        idleFor(1000);
        click(screen, R.id.imgHistory);
        chooseRange(R.id.rbOneHourHistory);
        idleUntil(() -> !map.getPolylines().isEmpty());
        assertTrue(screen.findViewById(R.id.btnPlay).isClickable());
    }

    @Test
    public void aFailedOrUnreadableHistoryReplyIsReported() {
        HistoryActivity screen = open("Swift Dzire", R.id.ll_history, HistoryActivity.class);
        map(screen);
        // Pointing the base URL at an unreachable server makes the request fail; the progress bar
        // must then be hidden again.
        Utils.url = SERVER_DOWN;
        chooseRange(R.id.rbTwoHourHistory);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, screen.findViewById(R.id.simpleProgressBar).getVisibility());

        // An error page instead of JSON
        StubServer.start().on("page/VehicleHistorySelect", c -> new JSONArray() {
            @Override
            public String toString() {
                return "<html>Server Error</html>";
            }
        });
        // Points Utils.url back at the stub server's page path so the request reaches the handler
        // registered above.
        Utils.url = "http://api.tracker.example/service.asmx/page/";
        // Clears the toast from the first failure, which has the same text, so only a toast from
        // this second request satisfies the wait.
        ShadowToast.reset();
        click(screen, R.id.imgHistory);
        chooseRange(R.id.rbTwoHourHistory);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, screen.findViewById(R.id.simpleProgressBar).getVisibility());
        assertFalse(screen.findViewById(R.id.btnPlay).isClickable());
    }

    // ---------------------------------------------------------------- geofence

    @Test
    public void aNewGeofenceIsStoredAroundTheVehicle() {
        GeofenceActivity screen = open("Swift Dzire", R.id.ll_geofence, GeofenceActivity.class);
        GoogleMap map = map(screen);
        idleUntil(() -> !map.getCircles().isEmpty());
        assertEquals("Swift Dzire", text(screen, R.id.bottomSheetHeading));

        type(screen, R.id.edFenceName, "Sales office");
        click(screen, R.id.radioOuter);
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        seekBar.setProgress(6);
        // setProgress alone does not finish a drag, so the listener's stop-tracking callback is
        // called by hand, as a finished drag would call it. Only after that does the radius label
        // read "1.5 km" for progress 6.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("1.5 km", text(screen, R.id.kmValue));
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.geofence_added));
        assertTrue(screen.isFinishing());

        // The fence is stored with string fields: the selected vehicle's ID, the signed-in user's
        // ID, the chosen mode, the radius in km, and a centre equal to the selected vehicle's
        // latitude within 1e-6.
        JSONObject fence = StubServer.db().find("Geofences", "FenceName", "Sales office");
        assertEquals("11", fence.optString("VehicleID"));
        assertEquals("101", fence.optString("UserID"));
        assertEquals("Outer", fence.optString("Fencemode"));
        assertEquals("1.5", fence.optString("RadiousInKm"));
        assertEquals(Double.parseDouble(AllDeviceFragment.latitude), Double.parseDouble(fence.optString("Latitude")), 1e-6);
    }

    @Test
    public void aGeofenceNeedsANameAndARadius() {
        GeofenceActivity screen = open("Activa", R.id.ll_geofence, GeofenceActivity.class);
        GoogleMap map = map(screen);
        idleUntil(() -> !map.getCircles().isEmpty());
        // Counts the stored fences first, so the final assertion shows that neither rejected save
        // added a row.
        int fences = StubServer.db().table("Geofences").size();
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.please_enter_fence_name));

        type(screen, R.id.edFenceName, "Depot");
        click(screen, R.id.btnSave);
        // Filling in the name alone is not enough; without a radius the save is refused and the
        // screen stays open.
        waitForToast("Please choose the fence radius");
        assertFalse(screen.isFinishing());
        assertEquals(fences, StubServer.db().table("Geofences").size());
    }

    @Test
    public void aGeofenceIsSavedWithoutLocationPermissionAndAfterAFailedTry() {
        // With location permission denied, the fence must still be centred on the vehicle's
        // position, as the latitude check at the end shows.
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        GeofenceActivity screen = open("Swift Dzire", R.id.ll_geofence, GeofenceActivity.class);
        GoogleMap map = map(screen);
        idleUntil(() -> !map.getCircles().isEmpty());
        type(screen, R.id.edFenceName, "Parking");
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        seekBar.setProgress(2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Keeps the working URL so the retry below can restore it after the failed save.
        String url = Utils.url;
        Utils.url = SERVER_DOWN;
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, screen.findViewById(R.id.simpleProgressBar).getVisibility());

        Utils.url = url;
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.geofence_added));
        JSONObject fence = StubServer.db().find("Geofences", "FenceName", "Parking");
        // radioOuter was never clicked here, so the fence is stored with the "Inner" mode.
        assertEquals("Inner", fence.optString("Fencemode"));
        assertEquals(Double.parseDouble(AllDeviceFragment.latitude), Double.parseDouble(fence.optString("Latitude")), 1e-6);
    }

    // ---------------------------------------------------------------- engine lock

    @Test
    public void theEngineIsLockedWithThePasswordAfterTheCountdown() {
        VehicleLockActivity screen = open("Swift Dzire", R.id.ll_lock, VehicleLockActivity.class);
        // Waits for the screen to load the vehicle's current state, which starts unlocked.
        idleUntil(() -> text(screen, R.id.tvStatus).equals("UnLock"));
        assertFalse(((Switch) screen.findViewById(R.id.switch_button)).isChecked());

        click(screen, R.id.ll_engineLockUnlock);
        submitPassword(PASSWORD);
        waitForToast("Engine will Lock In 1 Minute.");
        // The stored Lock flag changes as soon as the password is accepted, and a LockHistory row
        // records vehicle, new state and user.
        assertEquals("True", StubServer.db().find("Vehicles", "VehicleID", "11").optString("Lock"));
        List<JSONObject> history = StubServer.db().table("LockHistory");
        JSONObject change = history.get(history.size() - 1);
        assertEquals("11", change.optString("VehicleID"));
        assertEquals("True", change.optString("Lock"));
        assertEquals("101", change.optString("UserID"));

        // The screen shows a countdown instead of the new state. After 2 s it still says UnLock;
        // only after the full minute has passed does the status read Lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen, R.id.tvTimer).endsWith(" Seconds."));
        assertEquals("UnLock", text(screen, R.id.tvStatus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Lock", text(screen, R.id.tvStatus));

        // The switch follows the status: cancelled, it goes back on and sends nothing; switched off, it unlocks
        Switch lock = screen.findViewById(R.id.switch_button);
        assertTrue(lock.isChecked());
        int changes = StubServer.db().table("LockHistory").size();
        // Turning the switch off opens the password dialog. Cancelling restores the checked state,
        // closes the dialog and adds no LockHistory row.
        lock.setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(lock.isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(changes, StubServer.db().table("LockHistory").size());
        lock.setChecked(false);
        submitPassword(PASSWORD);
        waitForToast("Engine will Unlock In 1 Minute.");
        assertEquals("False", StubServer.db().find("Vehicles", "VehicleID", "11").optString("Lock"));
        // Unlocking follows the same one-minute countdown; 61 s is enough for the status and the
        // switch to show unlocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("UnLock", text(screen, R.id.tvStatus));
        assertFalse(lock.isChecked());
    }

    @Test
    public void aLockChangeNeedsTheRightPasswordAlsoFromTheSwitch() {
        VehicleLockActivity screen = open("Activa", R.id.ll_lock, VehicleLockActivity.class);
        idleUntil(() -> text(screen, R.id.tvStatus).equals("UnLock"));
        int changes = StubServer.db().table("LockHistory").size();

        // The switch asks for the password first, as the tile does
        ((Switch) screen.findViewById(R.id.switch_button)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty or wrong password gives a toast and keeps the dialog open; the vehicle's stored
        // Lock flag and the history table stay as they were.
        submitPassword("");
        waitForToast(string(R.string.please_enter_password));
        submitPassword("wrong");
        waitForToast("Wrong password");
        assertTrue(dialog.isShowing());
        assertEquals("False", StubServer.db().find("Vehicles", "VehicleID", "12").optString("Lock"));
        assertEquals(changes, StubServer.db().table("LockHistory").size());

        submitPassword(PASSWORD);
        waitForToast("Engine will Lock In 1 Minute.");
        assertFalse(dialog.isShowing());
        assertEquals("True", StubServer.db().find("Vehicles", "VehicleID", "12").optString("Lock"));
    }

    @Test
    public void theLockScreenSaysWhenLoadingOrChangingTheLockFails() {
        // Sets the selected vehicle directly and builds the screen without signing in, so its
        // first load already hits the unreachable server.
        AllDeviceFragment.VehicleID = "11";
        Utils.url = SERVER_DOWN;
        VehicleLockActivity screen = Robolectric.buildActivity(VehicleLockActivity.class).setup().get();
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, screen.findViewById(R.id.simpleProgressBar).getVisibility());

        ShadowToast.reset();
        // Changing the lock also fails with the same toast, and the progress bar is hidden again
        // afterwards.
        click(screen, R.id.ll_engineLockUnlock);
        submitPassword(PASSWORD);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, screen.findViewById(R.id.simpleProgressBar).getVisibility());
    }

    // ---------------------------------------------------------------- vehicle info

    @Test
    public void vehicleInfoShowsTheSelectedVehicle() {
        VehicleInfoActivity screen = open("Tata 407", R.id.ll_info, VehicleInfoActivity.class);
        assertEquals("Tata 407", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // Collects all texts under the content view, so each expected line must be the full text
        // of one view.
        List<String> shown = texts(screen.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Tata 407", "Device ID: 358000000000013", "Type: Truck")));
        // The status line repeats the status the list stored for the selected vehicle.
        assertTrue(shown.toString(), shown.contains("Status: " + AllDeviceFragment.VehicleStatus));
        RecyclerView markers = screen.findViewById(R.id.recycler_view);
        // The list on this screen holds four items for this vehicle.
        assertEquals(4, markers.getAdapter().getItemCount());
    }
}
