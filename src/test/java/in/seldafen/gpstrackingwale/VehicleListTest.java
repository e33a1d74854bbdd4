/*
 * Signs in and checks the home screen's vehicle list against what VehicleEndpoints builds from the
 * stub's Db: row texts and drawables, validity lines, the search filter, the one-minute refresh
 * countdown, pull-to-refresh and the bottom sheet a tap opens. The h3000dp qualifier makes the
 * screen tall enough for all six rows to be laid out, so getChildAt(i) is row i while the list is
 * unfiltered. AllDeviceFragment's static fields hold the chosen vehicle and are reset before each
 * test. The private helpers read texts and drawable resource ids, and use reflection on
 * AllDeviceFragment and SwipeRefreshLayout where no public access is used.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.VehicleLockActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;
import stubserver.VehicleEndpoints;

/** The vehicle list (the home screen after login), its bottom sheet and the over-speed limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VehicleListTest extends AppTestBase {
    /**
     * The vehicle names in the order the list shows them; row positions in the tests below follow
     * this order.
     */
    private static final List<String> NAMES = Arrays.asList(
            "Swift Dzire", "Activa", "Tata 407", "Staff Bus", "School Bus 1", "Tempo Traveller");

    /**
     * Runs before each test, so a vehicle chosen by an earlier test cannot satisfy a later check
     * on these fields.
     */
    @Before
    public void noVehicleChosenYet() {
        // The statics outlive a test in this JVM; before the first tap they hold their defaults.
        AllDeviceFragment.DeviceID = "0";
        AllDeviceFragment.VehicleID = null;
        AllDeviceFragment.VehicleName = null;
    }

    /**
     * Checks each row against the server's reply, then the news line and filtering by name.
     */
    @Test
    public void listShowsEachVehicleWithItsStatusAndTheSearchNarrowsIt() {
        HomeActivity home = signIn();
        RecyclerView list = shownList(home);
        assertEquals(NAMES, names(list));
        // Indexed like NAMES: row i's expected status, status drawable and speed.
        String[] status = {"Moving", "Idle", "Parked", "Offline", "Moving", "Parked"};
        int[] colour = {R.drawable.vehiclelist_status1_green, R.drawable.vehiclelist_status1_yellow,
            R.drawable.vehiclelist_status1_orange, R.drawable.vehiclelist_status1_red,
            R.drawable.vehiclelist_status1_green, R.drawable.vehiclelist_status1_orange};
        String[] speed = {"24", "0", "0", "0", "22", "0"};
        // Built by the same VehicleEndpoints calls the stub uses to answer, so times and figures
        // match what the list received.
        List<JSONObject> sent = serverRows();
        for (int i = 0; i < NAMES.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(status[i], text(row, R.id.tvDeviceStatus));
            assertEquals(colour[i], resId(row.findViewById(R.id.imgStatus1)));
            assertEquals(speed[i], text(row, R.id.tvDeviceSpeed));
            // Only the first ten characters, the day part, are compared.
            assertEquals(sent.get(i).optString("Date").substring(0, 10), text(row, R.id.tvDeviceDate).substring(0, 10));
            // Right after loading, each address still shows the searching placeholder.
            assertEquals(string(R.string.searching_current_address), text(row, R.id.tvAddress));
            for (int id : new int[] {R.id.tvSince, R.id.tvRunningTime, R.id.tvIdleTime, R.id.tvParkedTime}) {
                // Each duration text must contain Secs., Mins. or Hrs., as in "55Mins, 0 Secs.".
                assertTrue(text(row, id).matches(".*(Secs|Mins|Hrs)\\..*"));
            }
        }
        // A parked vehicle's figures stay put while the test runs: the row shows what the server sends.
        View tata = list.getChildAt(2);
        assertEquals(sent.get(2).optString("TotalDistance"), text(tata, R.id.tvOdom));
        assertEquals(sent.get(2).optString("TodaysRun"), text(tata, R.id.tvTodayKm));
        assertEquals(sent.get(2).optString("RunningTime"), text(tata, R.id.tvRunningTime));
        // Ports: the moving car has its AC on; the offline bus shows no port data.
        assertEquals(R.drawable.port_ac_on, resId(list.getChildAt(0).findViewById(R.id.tvAC)));
        assertEquals(R.drawable.port_ac_offline, resId(list.getChildAt(3).findViewById(R.id.tvAC)));
        // The scooter's icon drawable is the bike one.
        assertEquals(R.drawable.list_bike, resId(list.getChildAt(1).findViewById(R.id.tvVIcon)));
        // The news for everyone and for the user's dealer; ended and other dealers' news are left out.
        assertEquals("(1) Server maintenance on Sunday 02:00-03:00.(2) Renew before expiry and get one month free.",
                text(home.findViewById(android.R.id.content), R.id.tvNews));

        // The search is not case-sensitive: "BUS" leaves Staff Bus and School Bus 1, and clearing
        // it restores all six.
        SearchView search = home.findViewById(R.id.search_view);
        search(search, "BUS");
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Staff Bus", "School Bus 1"), names(list));
        search(search, "");
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
    }

    /**
     * Checks the countdown to the next refresh, the refresh a minute later, and a reload triggered
     * by pull-to-refresh.
     */
    @Test
    public void theMinuteTimerAndPullToRefreshReloadTheList() throws Exception {
        HomeActivity home = signIn();
        RecyclerView list = shownList(home);
        TextView tvTimer = home.findViewById(R.id.tvTimer);
        assertEquals("Idle", text(list.getChildAt(1), R.id.tvDeviceStatus));

        // The scooter drives off; the list learns it at the next refresh, a minute later.
        StubServer.db().addFix("358000000000012", 18.46, 73.86, 35);
        // After 30 of 60 seconds the timer shows about 30 and the row still shows the old state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertAbout(30, tvTimer);
        assertEquals("Idle", text(list.getChildAt(1), R.id.tvDeviceStatus));
        // 32 more seconds, 62 in all, pass the minute; the reload is seen once the scooter's row
        // shows speed 35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        idleUntil(() -> list.getChildCount() == 6 && "35".equals(text(list.getChildAt(1), R.id.tvDeviceSpeed)));
        assertEquals("Moving", text(list.getChildAt(1), R.id.tvDeviceStatus));
        assertEquals(R.drawable.vehiclelist_status1_green, resId(list.getChildAt(1).findViewById(R.id.imgStatus1)));
        // The countdown starts again, and the news, fetched again, is shown once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds after the reload the timer reads about 55, so the countdown restarted at
        // 60.
        assertAbout(55, tvTimer);
        // The reloaded news replaces the line rather than being added to it: "(1) " appears once.
        assertEquals(1, count(text(home.findViewById(android.R.id.content), R.id.tvNews), "(1) "));

        // Pulling the list down reloads it at once.
        StubServer.db().addFix("358000000000012", 18.47, 73.86, 0, false, false, false, true, true);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> list.getChildCount() == 6 && "Parked".equals(text(list.getChildAt(1), R.id.tvDeviceStatus)));
        assertEquals("0", text(list.getChildAt(1), R.id.tvDeviceSpeed));
    }

    /**
     * Checks the validity lines and that only vehicles overdue less than their grace days open.
     */
    @Test
    public void aVehicleExpiredBeyondItsGraceDaysCannotBeOpened() {
        // Activa ran out 3 days ago (grace 10 days), Staff Bus exactly 10 days ago.
        expireInDays("12", -3);
        // Ten days overdue with ten grace days: the day count reaches the grace days, and the tap
        // is refused.
        expireInDays("14", -10);
        HomeActivity home = signIn();
        RecyclerView list = shownList(home);
        View sheet = home.findViewById(R.id.bottomSheetLayout);
        // A vehicle in validity shows no validity line.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvValidity).getVisibility());
        assertEquals("Validity overdue by 3 days", text(list.getChildAt(1), R.id.tvValidity));
        assertEquals("Validity expires in 10 days", text(list.getChildAt(2), R.id.tvValidity));
        assertEquals("Validity overdue by 10 days", text(list.getChildAt(3), R.id.tvValidity));
        assertEquals("Validity overdue by 20 days", text(list.getChildAt(5), R.id.tvValidity));

        // Rows 5 (overdue 20 days) and 3 (overdue 10) are refused, while row 1 (overdue 3, below
        // the 10 grace days) opens.
        for (int blocked : new int[] {5, 3}) {
            // Clears earlier toasts, so the wait below sees this tap's toast.
            ShadowToast.reset();
            list.getChildAt(blocked).performClick();
            waitForToast(string(R.string.vehicle_validity_message));
            idleFor(300);
            assertNull(AllDeviceFragment.VehicleID);
            // A refused tap chooses nothing and leaves the sheet collapsed.
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        }
        // Within the grace days the vehicle still opens.
        ShadowToast.reset();
        list.getChildAt(1).performClick();
        idleUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("12", AllDeviceFragment.VehicleID);
        // An opened vehicle shows no validity toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Checks the sheet a tap opens, the statics it sets, and two of its tiles.
     */
    @Test
    public void tappingAVehicleOpensItsSheetAndChoosesIt() {
        HomeActivity home = signIn();
        RecyclerView list = shownList(home);
        View sheet = home.findViewById(R.id.bottomSheetLayout);
        list.getChildAt(0).performClick();
        idleUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("Swift Dzire", text(sheet, R.id.bottomSheetHeading));
        // The sheet's spinner goes once its lookup has answered; only then are the lock texts
        // read.
        idleUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.GONE);
        assertEquals("Lock", text(sheet, R.id.tvLock));
        assertEquals(R.drawable.vehicle_lock, resId(sheet.findViewById(R.id.imgLock)));
        JSONObject fix = StubServer.db().latestFix("358000000000011");
        assertEquals("358000000000011", AllDeviceFragment.DeviceID);
        assertEquals("11", AllDeviceFragment.VehicleID);
        assertEquals("Swift Dzire", AllDeviceFragment.VehicleName);
        assertEquals("Swift Dzire", AllDeviceFragment.DeviceName);
        assertEquals("Car", AllDeviceFragment.VehicleIcon);
        assertEquals("Moving", AllDeviceFragment.VehicleStatus);
        assertEquals("Default", AllDeviceFragment.CustomMarkerImage);
        // The statics hold the latest fix's coordinates as the same strings the server sent.
        assertEquals(fix.optString("Lat"), AllDeviceFragment.latitude);
        assertEquals(fix.optString("Lng"), AllDeviceFragment.longitude);

        // The lock tile starts VehicleLockActivity.
        click(home, R.id.ll_lock);
        assertEquals(VehicleLockActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The reminders tile keeps the list on the back stack, so Back returns to it.
        click(home, R.id.ll_reminder);
        // One back-stack entry shows the reminders screen was added on top of the list.
        idleUntil(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
    }

    /**
     * Checks that after filtering, the tapped row's vehicle, not the one first at that position,
     * fills the sheet.
     */
    @Test
    public void afterASearchTheSheetBelongsToTheTappedVehicle() {
        // Tata 407 is stored as locked, so its sheet must offer Unlock.
        Db.put(StubServer.db().find("Vehicles", "VehicleID", "13"), "Lock", "True");
        HomeActivity home = signIn();
        RecyclerView list = shownList(home);
        search((SearchView) home.findViewById(R.id.search_view), "tata");
        // Waits for the adapter and the laid-out children both to drop to one, so getChildAt(0) is
        // the Tata row.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        View sheet = home.findViewById(R.id.bottomSheetLayout);
        idleUntil(() -> "Unlock".equals(text(sheet, R.id.tvLock)));
        assertEquals("Tata 407", text(sheet, R.id.bottomSheetHeading));
        assertEquals(R.drawable.vehicle_unlock, resId(sheet.findViewById(R.id.imgLock)));
        assertEquals("13", AllDeviceFragment.VehicleID);
        assertEquals("Tata 407", AllDeviceFragment.VehicleName);
        assertEquals(StubServer.db().latestFix("358000000000013").optString("Lat"), AllDeviceFragment.latitude);
    }

    /**
     * Checks that a new over-speed limit is saved on the server and shown when the dialog opens
     * again.
     */
    @Test
    public void theOverSpeedLimitIsStoredAndShownNextTime() {
        HomeActivity home = signIn();
        Dialog dialog = overSpeedDialogOf(home, 0);
        EditText edMaxSpeed = dialog.findViewById(R.id.edMaxSpeed);
        // The dialog starts from the vehicle's stored limit, 80 for the car.
        assertEquals("80", edMaxSpeed.getText().toString());
        edMaxSpeed.setText("95");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.overspeed_update_message));
        assertFalse(dialog.isShowing());
        assertEquals("95", StubServer.db().find("Vehicles", "VehicleID", "11").optString("MaxSpeed"));

        // The sheet loads the limit again after saving; reopening before it holds 95 would show
        // the old value.
        idleUntil(() -> maxSpeedLoaded(home, "95"));
        home.findViewById(R.id.ll_overspeed).performClick();
        assertEquals("95", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edMaxSpeed)).getText().toString());
    }

    /**
     * Checks that an empty limit and one above 300 are refused and that Cancel leaves the stored
     * value alone.
     */
    @Test
    public void anEmptyOrRefusedLimitIsNotStored() {
        HomeActivity home = signIn();
        Dialog dialog = overSpeedDialogOf(home, 1);
        EditText edMaxSpeed = dialog.findViewById(R.id.edMaxSpeed);
        edMaxSpeed.setText("");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.please_enter_maxspeed));
        edMaxSpeed.setText("400");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Max speed must be between 1 and 300");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // The scooter's stored limit stays at 60.
        assertEquals("60", StubServer.db().find("Vehicles", "VehicleID", "12").optString("MaxSpeed"));
    }

    /**
     * Checks that a blank latitude drops only that vehicle from the list.
     */
    @Test
    public void aVehicleWithAnEmptyCoordinateIsLeftOutAndTheOthersAreListed() {
        // Blanks Lat on the Activa's latest fix before sign-in, so the first reply already carries
        // it.
        Db.put(StubServer.db().latestFix("358000000000012"), "Lat", "");
        HomeActivity home = signIn();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 5);
        assertFalse(names(list).contains("Activa"));
    }

    /**
     * Checks the minute refresh when the server cannot be reached.
     */
    @Test
    public void aFailedMinuteRefreshIsShownAndCountsDownAgainOnTheAppsQueue() {
        HomeActivity home = signIn();
        shownList(home);
        // Counted before and after, to show the failed refresh added no Volley network threads.
        long dispatchers = volleyDispatchers();
        Utils.url = SERVER_DOWN;
        // 62 seconds pass the minute mark, so the refresh runs against the unreachable address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        waitForToast(string(R.string.server_error_message));
        assertEquals(View.GONE, home.findViewById(R.id.simpleProgressBar).getVisibility());
        assertEquals(dispatchers, volleyDispatchers());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds later the timer reads about 55: the countdown restarts after a failure as
        // after a success.
        assertAbout(55, (TextView) home.findViewById(R.id.tvTimer));
    }

    /**
     * Checks that a failed news request toasts and hides the spinner.
     */
    @Test
    public void aFailedNewsRequestIsShownAndItsSpinnerHidden() {
        // A broken news row makes the server answer with an error.
        StubServer.db().table("News").add(null);
        // The null row added to News makes the news request fail while the list still loads.
        HomeActivity home = signIn();
        shownList(home);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, home.findViewById(R.id.simpleProgressBar).getVisibility());
    }

    /** Volley's network threads now running, in every request queue. */
    private static long volleyDispatchers() {
        // Counts live threads of every thread group that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** The list once the server's reply is shown, every row laid out. */
    private static RecyclerView shownList(HomeActivity home) {
        // Waits for an adapter and six laid-out rows, i.e. every vehicle in the stub's data.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 6);
        return list;
    }

    /** Whether the sheet's over-speed lookup has answered (with this limit, when one is given). */
    private static boolean maxSpeedLoaded(HomeActivity home, String limit) {
        // MaxSpeed is private in AllDeviceFragment, so it is read by reflection from the fragment
        // in content_frame; it is null until the lookup answers, and a null limit accepts any
        // loaded value.
        try {
            Field field = AllDeviceFragment.class.getDeclaredField("MaxSpeed");
            field.setAccessible(true);
            Object value = field.get(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            return value != null && (limit == null || limit.equals(value));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the sheet of the row at this position, then its over-speed dialog. */
    private static Dialog overSpeedDialogOf(HomeActivity home, int position) {
        RecyclerView list = shownList(home);
        list.getChildAt(position).performClick();
        // The dialog is opened only after the limit has loaded, so its field starts with the
        // stored value.
        idleUntil(() -> maxSpeedLoaded(home, null));
        home.findViewById(R.id.ll_overspeed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** What the server sends for user 101's vehicles now. */
    private static List<JSONObject> serverRows() {
        // Runs the server's own row building for the user with UserID 101 over that user's
        // vehicles.
        Db db = StubServer.db();
        JSONObject user = db.find("Users", "UserID", "101");
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject v : VehicleEndpoints.vehiclesOf(db, user)) {
            out.add(VehicleEndpoints.vehicleRow(db, user, v));
        }
        return out;
    }

    private static void expireInDays(String vehicleId, int days) {
        // Stores ExpiryDate as a day string that many days from today; a negative count puts it in
        // the past.
        Db.put(StubServer.db().find("Vehicles", "VehicleID", vehicleId), "ExpiryDate", Db.fmtDay(Db.addDays(Db.today(), days)));
    }

    /**
     * Names in child order, i.e. in list order as laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.tvDeviceName));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * An ImageView with a source drawable reports that drawable's resource; any other view reports
     * its background's.
     */
    private static int resId(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        }
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The countdown shows this many seconds, give or take the tick it started on. */
    private static void assertAbout(int seconds, TextView tvTimer) {
        // Allows one second either way: for 30, a shown 29, 30 or 31 passes.
        int shown = Integer.parseInt(tvTimer.getText().toString());
        assertTrue("timer shows " + shown, Math.abs(shown - seconds) <= 1);
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty parts, so "(1) a(1) " splits into "", "a", "" and
        // counts 2; Pattern.quote makes the brackets literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
