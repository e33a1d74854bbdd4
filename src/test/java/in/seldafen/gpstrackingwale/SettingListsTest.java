/*
 * Robolectric tests for the lists opened from Settings: drivers, clients, geofences, over-speed
 * limits and lock history. Each list is reached through SettingsTest.openSettings and openList.
 * Rows are read by measuring and laying out the shown fragment's recycler_view at a fixed size,
 * then collecting the texts. Tests add, edit, delete and search entries and check both the rows on
 * screen and the stub server's tables through StubServer.db(). Failure tests set Utils.url to
 * SERVER_DOWN, and Toasts are reset between steps so each waitForToast sees only a new message.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.seldafen.gpstrackingwale.activities.GeofenceListMapActivity;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.LoginActivity;
import in.seldafen.gpstrackingwale.activities.SettingClientAddActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.SettingClientsFragment;
import in.seldafen.gpstrackingwale.fragments.SettingDriverFragment;
import in.seldafen.gpstrackingwale.fragments.SettingFragment;
import in.seldafen.gpstrackingwale.fragments.SettingGeofenceFragment;
import in.seldafen.gpstrackingwale.fragments.SettingLockHistoryFragment;
import in.seldafen.gpstrackingwale.fragments.SettingOverspeedFragment;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingListsTest extends AppTestBase {

    /** Opens a Settings row's list and waits for its rows. */
    static void openList(HomeActivity home, int row, Class<?> type) {
        // The list is ready only when three things hold: the expected fragment type is shown, its
        // progress bar is gone and its RecyclerView has an adapter.
        click(home, row);
        idleUntil(() -> type.isInstance(SettingsTest.shown(home)) && SettingsTest.loaded(home)
                && list(home).getAdapter() != null);
    }

    static RecyclerView list(HomeActivity home) {
        // This assumes the shown fragment's view exists; before creation or after removal,
        // getView() is null.
        return (RecyclerView) SettingsTest.shown(home).getView().findViewById(R.id.recycler_view);
    }

    /** The texts of every row shown, after laying the list out. */
    static List<String> rows(HomeActivity home) {
        RecyclerView rv = list(home);
        // Without a window, the RecyclerView creates no child views until it is measured and laid
        // out. A fixed 1080 by 4000 size makes it create its rows before texts are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return texts(rv);
    }

    /** The row view whose texts include the given one. */
    static View row(HomeActivity home, String text) {
        // Laying the list out first creates the child views searched below.
        rows(home);
        RecyclerView rv = list(home);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // The message lists every row text, so a missing row shows what was there instead.
        throw new AssertionError("no row " + text + " in " + rows(home));
    }

    static void search(HomeActivity home, String query, String expected) {
        search((SearchView) SettingsTest.shown(home).getView().findViewById(R.id.search_view), query);
        // Both checks must hold: the expected text is shown and the adapter, not just the layout,
        // holds exactly one item.
        idleUntil(() -> rows(home).contains(expected) && list(home).getAdapter().getItemCount() == 1);
    }

    /**
     * The view with this id must be an EditText inside the dialog, or the cast fails.
     */
    static void typeIn(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void driversAreListedAddedEditedAndSearched() throws Exception {
        HomeActivity home = SettingsTest.openSettings();
        openList(home, R.id.tvDriver, SettingDriverFragment.class);
        assertTrue(rows(home).containsAll(List.of("Suresh Jadhav", "Anil More")));
        assertFalse(rows(home).contains("Rahul Shinde"));

        click(home, R.id.fabAddDriver);
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty form is rejected for the name first, then for the contact number. Each missing
        // field gets its own toast before the save request is sent.
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please Enter DriverName");
        typeIn(d, R.id.edDriverName, "Vijay Pawar");
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please Enter ContactNo");
        typeIn(d, R.id.edContactNo1, "9822000009");
        d.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> rows(home).contains("Vijay Pawar"));

        // Tapping a row opens an edit dialog pre-filled from that driver, which is checked by its
        // first contact number.
        row(home, "Anil More").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("9822000002", ((EditText) edit.findViewById(R.id.edContactNo1)).getText().toString());
        typeIn(edit, R.id.edDriverName, "Anil More Patil");
        edit.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> rows(home).contains("Anil More Patil"));
        // The edit reaches the server row with ID 2 and is not only shown on screen.
        assertEquals("Anil More Patil", StubServer.db().find("Drivers", "ID", "2").getString("DriverName"));
        // Three items means the edit replaced Anil More and did not add a row.
        assertEquals(3, list(home).getAdapter().getItemCount());

        // Lower-case "vijay" finds Vijay Pawar, so the search ignores case.
        search(home, "vijay", "Vijay Pawar");
    }

    @Test
    public void aClientAddedOnItsFormShowsInTheList() {
        ActivityController<HomeActivity> c = homeController();
        HomeActivity home = c.get();
        SettingsTest.openSettings(home);
        openList(home, R.id.tvClients, SettingClientsFragment.class);
        assertTrue(rows(home).containsAll(List.of("Shree Logistics", "Green Valley School")));
        // The search runs before the add, and the later checks show the new client after Home
        // resumes.
        search(home, "green", "Green Valley School");

        click(home, R.id.fabAddClient);
        SettingClientAddActivity form = next(home, SettingClientAddActivity.class);
        click(form, R.id.btnSubmit);
        waitForToast(string(R.string.please_enter_client_name));
        type(form, R.id.edName, "Deccan Movers");
        type(form, R.id.edContactNo, "9011000009");
        type(form, R.id.edAddress, "Hinjewadi, Pune");
        click(form, R.id.btnSubmit);
        waitForToast(string(R.string.client_added));
        // The form finishes itself after a successful add.
        assertTrue(form.isFinishing());

        // The new client appears only after Home is paused and resumed, which makes the client
        // list load again.
        c.pause().resume();
        idleUntil(() -> rows(home).contains("Deccan Movers"));
        assertTrue(rows(home).contains("Hinjewadi, Pune"));
    }

    /** signIn, keeping the Home controller to pause and resume it. */
    static ActivityController<HomeActivity> homeController() {
        // These are the same sign-in steps a test would make by hand. Home is built from the
        // intent LoginActivity started, and its controller is returned so callers can drive its
        // lifecycle.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, PASSWORD);
        click(login, R.id.cbTermCondition);
        click(login, R.id.btnLogin);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    @Test
    public void aGeofenceIsShownOnTheMapAndDeletedOnceConfirmed() throws Exception {
        HomeActivity home = SettingsTest.openSettings();
        openList(home, R.id.tvGeofence, SettingGeofenceFragment.class);
        assertTrue(rows(home).containsAll(List.of("FenceName: Office", "FenceName: School", "RadiousInKm: 1.5")));

        // tvMap opens that fence on its own map activity.
        row(home, "FenceName: Office").findViewById(R.id.tvMap).performClick();
        GeofenceListMapActivity map = next(home, GeofenceListMapActivity.class);
        GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The circle is drawn after the map is ready, so the test waits for it.
        idleUntil(() -> gm.getCircles().size() == 1);
        Circle fence = gm.getCircles().get(0);
        assertEquals(18.5204, fence.getCenter().latitude, 1e-9);
        assertEquals(73.8567, fence.getCenter().longitude, 1e-9);
        // Circle radius is in metres, so 1500 is a fence of 1.5 km.
        assertEquals(1500, fence.getRadius(), 1e-6);
        // The camera is centred on the fence.
        assertEquals(18.5204, gm.getCameraPosition().target.latitude, 1e-9);

        row(home, "FenceName: Office").findViewById(R.id.tvDeleteGeofence).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels. idleFor gives any request time to run, and user 101 still
        // has both fences.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertEquals(2, StubServer.db().where("Geofences", "UserID", "101").size());
        row(home, "FenceName: Office").findViewById(R.id.tvDeleteGeofence).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button deletes, both on the server and then in the reloaded list.
        waitForToast("Geo Fence Deleted Successfully.");
        assertNull(StubServer.db().find("Geofences", "ID", "1"));
        idleUntil(() -> SettingsTest.loaded(home) && list(home).getAdapter() != null
                && list(home).getAdapter().getItemCount() == 1);
        assertFalse(rows(home).contains("FenceName: Office"));

        // "swift" matches no fence, so the filter empties the list.
        search((SearchView) SettingsTest.shown(home).getView().findViewById(R.id.search_view), "swift");
        idleUntil(() -> list(home).getAdapter().getItemCount() == 0);
    }

    @Test
    public void failedListLoadsAndADriverSaveSaySoAndTheDriverFormComesBack() {
        HomeActivity home = SettingsTest.openSettings();
        Utils.url = SERVER_DOWN;
        // Each list load fails in turn. Clients and geofences are left with back, but Drivers
        // stays open so its add button can be used after the loop.
        for (int row : new int[] {R.id.tvClients, R.id.tvGeofence, R.id.tvDriver}) {
            click(home, row);
            // The wait is for the Settings screen to be replaced and the new screen's progress bar
            // to be gone.
            idleUntil(() -> !(SettingsTest.shown(home) instanceof SettingFragment) && SettingsTest.loaded(home));
            waitForToast(string(R.string.request_failed));
            // Resetting the toasts means the next wait sees a new failure, not this one.
            ShadowToast.reset();
            if (row != R.id.tvDriver) {
                home.onBackPressed();
                idleUntil(() -> SettingsTest.shown(home) instanceof SettingFragment && SettingsTest.loaded(home));
                ShadowToast.reset();
            }
        }

        click(home, R.id.fabAddDriver);
        Dialog d = ShadowDialog.getLatestDialog();
        typeIn(d, R.id.edDriverName, "Vijay Pawar");
        typeIn(d, R.id.edContactNo1, "9822000009");
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.request_failed));
        // The progress bar is hidden after the failed save.
        assertTrue(SettingsTest.loaded(home));
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog is shown in place of the first, and it keeps the typed name so nothing is
        // lost.
        assertTrue(again != d && again.isShowing());
        assertEquals("Vijay Pawar", ((EditText) again.findViewById(R.id.edDriverName)).getText().toString());
    }

    @Test
    public void aClientListReplyArrivingAfterTheScreenIsGoneIsDropped() {
        HomeActivity home = SettingsTest.openSettings();
        openList(home, R.id.tvClients, SettingClientsFragment.class);
        Fragment clients = SettingsTest.shown(home);
        // A session the server refuses: its reply is shown as a toast
        new PrefManager(app()).setAccesstoken("expired");
        // Any toast after this reset must come from the reloaded list's reply.
        ShadowToast.reset();
        // The list reloads as on a return to it, and the screen is gone before the reply is handled
        FragmentManager fm = home.getSupportFragmentManager();
        // Detaching and re-attaching recreates the fragment's view, which starts the reload, and
        // removal follows before the reply is handled.
        fm.beginTransaction().detach(clients).commitNow();
        fm.beginTransaction().attach(clients).commitNow();
        fm.beginTransaction().remove(clients).commitNow();
        // One second gives the reply time to arrive and be handled, or dropped.
        idleFor(1000);
        // No toast means the late reply was ignored once its screen was gone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overSpeedLimitsShowTheLimitSetOnTheVehicleSheet() {
        HomeActivity home = signIn();
        RecyclerView vehicles = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Home's list of six vehicles must be filled before a row can be tapped.
        idleUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getItemCount() == 6);
        vehicles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        vehicles.layout(0, 0, 1080, 4000);
        // The second row is tapped, and the wait below confirms it selects vehicle 12.
        vehicles.getChildAt(1).performClick();
        idleUntil(() -> "12".equals(AllDeviceFragment.VehicleID));
        idleFor(500);
        // The over-speed dialog from the vehicle's sheet sets a limit of 45.
        click(home, R.id.ll_overspeed);
        Dialog d = ShadowDialog.getLatestDialog();
        typeIn(d, R.id.edMaxSpeed, "45");
        d.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.overspeed_update_message));

        SettingsTest.openSettings(home);
        openList(home, R.id.tvOverSpeed, SettingOverspeedFragment.class);
        // The over-speed list shows all six vehicles.
        assertEquals(6, list(home).getAdapter().getItemCount());
        List<String> activa = texts(row(home, "Activa"));
        // The Activa row is expected to carry the 45 just set, while another vehicle keeps 80.
        assertTrue(activa.toString(), activa.contains("MaxSpeed: 45 km/h"));
        assertTrue(rows(home).contains("MaxSpeed: 80 km/h"));
        search(home, "tata", "Tata 407");
    }

    @Test
    public void lockHistoryListsTheLockChangesNewestFirst() {
        HomeActivity home = SettingsTest.openSettings();
        openList(home, R.id.tvLockHistory, SettingLockHistoryFragment.class);
        List<String> rows = rows(home);
        assertEquals(List.of("MH14EF9012", "Lock", "MH12CD5678", "UnLock", "MH12CD5678", "Lock"),
                rows.stream().filter(t -> t.startsWith("MH") || t.endsWith("ock")).collect(java.util.stream.Collectors.toList()));
        // MH12NP1357 has no lock change in this list.
        assertFalse(rows.contains("MH12NP1357"));
        search(home, "ef90", "MH14EF9012");
    }
}
