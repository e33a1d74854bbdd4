package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import in.seldafen.gpstrackingwale.activities.GeofenceActivity;
import in.seldafen.gpstrackingwale.activities.VehicleInfoActivity;
import in.seldafen.gpstrackingwale.activities.VehicleLockActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import stubserver.StubServer;
import stubserver.VehicleEndpoints;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest extends AppTestBase {

    /** Chooses a vehicle as the vehicle list's tap does: its row goes into AllDeviceFragment's statics. */
    private static void select(String vehicleId) {
        JSONObject user = StubServer.db().find("Users", "UserID", "101");
        JSONObject row = VehicleEndpoints.vehicleRow(StubServer.db(), user, StubServer.db().find("Vehicles", "VehicleID", vehicleId));
        AllDeviceFragment.DeviceID = row.optString("DeviceID");
        AllDeviceFragment.VehicleID = row.optString("VehicleID");
        AllDeviceFragment.DeviceName = row.optString("DeviceName");
        AllDeviceFragment.VehicleName = row.optString("DeviceName");
        AllDeviceFragment.VehicleIcon = row.optString("VehicleIcon");
        AllDeviceFragment.VehicleStatus = row.optString("DeviceStatus");
        AllDeviceFragment.CustomMarkerImage = row.optString("CustomMarkerImage");
        AllDeviceFragment.VehicleAddress = "Kothrud, Pune";
        AllDeviceFragment.latitude = row.optString("latitude");
        AllDeviceFragment.longitude = row.optString("longitude");
    }

    private static <T extends Activity> T open(String vehicleId, Class<T> screen) {
        NotificationsTest.login();
        select(vehicleId);
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static GoogleMap map(Activity a) {
        SupportMapFragment f = (SupportMapFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map);
        idleUntil(() -> f.getMap() != null);
        return f.getMap();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submitPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edPassword)).setText(password);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    // ---------------------------------------------------------------- geofence

    @Test
    public void aNewGeofenceIsStoredAroundTheVehicle() {
        GeofenceActivity screen = open("11", GeofenceActivity.class);
        GoogleMap map = map(screen);
        idleUntil(() -> !map.getCircles().isEmpty());
        assertEquals("Swift Dzire", text(screen, R.id.bottomSheetHeading));

        type(screen, R.id.edFenceName, "Office");
        click(screen, R.id.radioOuter);
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        seekBar.setProgress(6);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("1.5 km", text(screen, R.id.kmValue));
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.geofence_added));
        assertTrue(screen.isFinishing());

        JSONObject fence = StubServer.db().find("Geofences", "FenceName", "Office");
        assertEquals("11", fence.optString("VehicleID"));
        assertEquals("101", fence.optString("UserID"));
        assertEquals("Outer", fence.optString("Fencemode"));
        assertEquals("1.5", fence.optString("RadiousInKm"));
        assertEquals(Double.parseDouble(AllDeviceFragment.latitude), Double.parseDouble(fence.optString("Latitude")), 1e-6);
    }

    @Test
    public void aGeofenceNeedsANameAndARadius() {
        GeofenceActivity screen = open("12", GeofenceActivity.class);
        GoogleMap map = map(screen);
        idleUntil(() -> !map.getCircles().isEmpty());
        click(screen, R.id.btnSave);
        waitForToast(string(R.string.please_enter_fence_name));

        type(screen, R.id.edFenceName, "Depot");
        click(screen, R.id.btnSave);
        waitForToast("Please choose the fence radius");
        assertFalse(screen.isFinishing());
        assertTrue(StubServer.db().table("Geofences").isEmpty());
    }

    // ---------------------------------------------------------------- engine lock

    @Test
    public void theEngineIsLockedWithThePasswordAfterTheCountdown() {
        VehicleLockActivity screen = open("11", VehicleLockActivity.class);
        idleUntil(() -> text(screen, R.id.tvStatus).equals("UnLock"));
        assertFalse(((Switch) screen.findViewById(R.id.switch_button)).isChecked());

        click(screen, R.id.ll_engineLockUnlock);
        submitPassword(PASSWORD);
        waitForToast("Engine will Lock In 1 Minute.");
        assertEquals("True", StubServer.db().find("Vehicles", "VehicleID", "11").optString("Lock"));
        JSONObject change = StubServer.db().find("LockHistory", "VehicleID", "11");
        assertEquals("True", change.optString("Lock"));
        assertEquals("101", change.optString("UserID"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen, R.id.tvTimer).endsWith(" Seconds."));
        assertEquals("UnLock", text(screen, R.id.tvStatus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Lock", text(screen, R.id.tvStatus));
    }

    @Test
    public void aLockChangeNeedsTheRightPasswordAlsoFromTheSwitch() {
        VehicleLockActivity screen = open("12", VehicleLockActivity.class);
        idleUntil(() -> text(screen, R.id.tvStatus).equals("UnLock"));

        // The switch asks for the password first, as the tile does
        ((Switch) screen.findViewById(R.id.switch_button)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        submitPassword("");
        waitForToast(string(R.string.please_enter_password));
        submitPassword("wrong");
        waitForToast("Wrong password");
        assertTrue(dialog.isShowing());
        assertEquals("False", StubServer.db().find("Vehicles", "VehicleID", "12").optString("Lock"));
        assertTrue(StubServer.db().table("LockHistory").isEmpty());

        submitPassword(PASSWORD);
        waitForToast("Engine will Lock In 1 Minute.");
        assertFalse(dialog.isShowing());
        assertEquals("True", StubServer.db().find("Vehicles", "VehicleID", "12").optString("Lock"));
    }

    // ---------------------------------------------------------------- vehicle info

    @Test
    public void vehicleInfoShowsTheSelectedVehicle() {
        VehicleInfoActivity screen = open("13", VehicleInfoActivity.class);
        List<String> shown = texts(screen.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("Tata 407", "Device ID: 358000000000013", "Type: Truck")));
        assertTrue(shown.toString(), shown.contains("Status: " + AllDeviceFragment.VehicleStatus));
        RecyclerView markers = screen.findViewById(R.id.recycler_view);
        assertEquals(4, markers.getAdapter().getItemCount());
    }
}
