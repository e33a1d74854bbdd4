/*
 * Drives the vehicle sheet's maps tile under Robolectric against the stub server. Each test seeds
 * fixes or rows through StubServer.db(), signs in, opens the tabbed screen through openFromSheet,
 * and checks the panel texts, map markers, circles and polylines, and the rows the server stored.
 * Looper time moves only when a test advances the main looper, so polling is driven by idleFor
 * with explicit durations, and idleUntil is used before any view that waits on a reply is read.
 * The static helpers are shared: TrackingReportsTest reuses openFromSheet, child, clickNavigation
 * and laidOut.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.HistoryReportFragment;
import in.seldafen.gpstrackingwale.fragments.LiveTrackingFragment;
import in.seldafen.gpstrackingwale.fragments.LiveTracking_History_Tab_Fragment;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

/** The vehicle sheet's map tile: the live tab (position, panel, polling, sharing) and the day history tab. */
@RunWith(RobolectricTestRunner.class)
public class TrackingLiveHistoryTest extends AppTestBase {
    /**
     * Device id the fixes for vehicle "11" (Swift Dzire) are filed under; a stored share carries
     * the same value as its DeviceID.
     */
    static final String CAR = "358000000000011";

    /**
     * Checks that the live tab shows the newest fix, then follows a newer one once the poll that
     * is due has run.
     */
    @Test
    public void liveTabShowsTheVehicleAndFollowsItsNextFix() {
        // The flag arguments set the port states that the ignition, AC and door drawables are
        // checked against below.
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 35, true, true, false, true, true);
        LiveTrackingFragment live = live(openMaps(signIn(), "11"));
        View v = live.getView();
        // Coordinates are printed with six decimals, so 18.52 shows as "18.520000"; waiting for
        // that text shows the first reply has been drawn.
        idleUntil(() -> text(v, R.id.tvLat).equals("18.520000"));
        assertEquals("73.850000", text(v, R.id.tvLong));
        assertEquals("35 km/h", text(v, R.id.tvSpeed));
        assertEquals("Swift Dzire", text(v, R.id.bottomSheetHeading));
        assertEquals(R.drawable.port_ignition_on, background(v, R.id.tvIgnition));
        assertEquals(R.drawable.port_ac_on, background(v, R.id.tvAC));
        assertEquals(R.drawable.port_door_off, background(v, R.id.tvDoor));
        GoogleMap map = map(live);
        assertEquals(1, map.getMarkers().size());
        assertAt(18.52, 73.85, map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getCircles().size());

        // A second, newer fix 0.003 degrees further on; it is only seen once looper time passes
        // and the live tab asks again.
        StubServer.db().addFix(CAR, 18.5230, 73.8530, 40, true, true, false, true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> text(v, R.id.tvLat).equals("18.523000"));
        assertEquals("40 km/h", text(v, R.id.tvSpeed));
        // Six more seconds, eleven in all, before the marker and path are checked, as the panel
        // text updated first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertAt(18.523, 73.853, map.getMarkers().get(0).getPosition());
        assertTrue("the path is drawn", map.getPolylines().size() > 0);
        assertTrue("the scale bar follows the camera", ((com.github.pengrad.mapscaleview.MapScaleView)
                v.findViewById(R.id.scaleView)).getMetresPerPixel() > 0);
    }

    /**
     * Checks that the share dialog refuses an empty name, then stores a three-hour share and hands
     * its link to a chooser.
     */
    @Test
    public void shareNeedsANameAndHandsTheServersLinkToTheChooser() {
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 35);
        HomeActivity home = signIn();
        LiveTrackingFragment live = live(openMaps(home, "11"));
        idleUntil(() -> text(live.getView(), R.id.tvLat).equals("18.520000"));
        live.getView().findViewById(R.id.imgShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with the name field still empty must only toast; the LiveShares table stays
        // empty.
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.please_enter_sharename));
        assertTrue(StubServer.db().table("LiveShares").isEmpty());

        ((EditText) dialog.findViewById(R.id.edShareName)).setText("Driver Raju");
        dialog.findViewById(R.id.rbThreeHour).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.location_shared));
        JSONObject share = StubServer.db().table("LiveShares").get(0);
        assertEquals("Driver Raju", share.optString("ShareName"));
        assertEquals(CAR, share.optString("DeviceID"));
        // Expiry minus start must be exactly 3 × 3 600 000 = 10 800 000 ms; both stored date
        // strings are read back with Db.parseDate.
        assertEquals(3 * 3600_000, Db.parseDate(share.optString("ExpiryDate")).getTime() - Db.parseDate(share.optString("StartDate")).getTime());
        // The link is wrapped in a chooser: the inner intent carries it as EXTRA_TEXT, and it ends
        // with /LiveShare/ and the new row's ShareID.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://") && link.endsWith("/LiveShare/" + share.optString("ShareID")));
        assertFalse(dialog.isShowing());
    }

    /**
     * Checks the current-location option, which shares text without a server row, and the custom
     * range's start and end rule.
     */
    @Test
    public void currentLocationIsSharedAsTextAndARangeMustEndAfterItStarts() {
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 35);
        HomeActivity home = signIn();
        LiveTrackingFragment live = live(openMaps(home, "11"));
        idleUntil(() -> text(live.getView(), R.id.tvLat).equals("18.520000"));
        live.getView().findViewById(R.id.imgShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edShareName)).setText("Home");
        dialog.findViewById(R.id.rbCurrentLocation).performClick();
        // The shared text starts with the vehicle name and a line break, then holds a maps link
        // with the six-decimal latitude and longitude.
        dialog.findViewById(R.id.btnSubmit).performClick();
        Intent text = (Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Swift Dzire\n"));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("http://maps.google.com/?q=18.520000,73.850000"));

        // Custom with the default fields: the range ends when it starts
        dialog.findViewById(R.id.rbCustom).performClick();
        // The date fields show only once the custom option is chosen.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llDate).getVisibility());
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Both date fields still hold their defaults, so the end is not after the start: a toast,
        // no stored row, and the dialog stays open.
        waitForToast("Expiry must be after the start");
        assertTrue(StubServer.db().table("LiveShares").isEmpty());
        assertTrue(dialog.isShowing());
    }

    /**
     * Checks the history tab's totals and segment list, then what a tapped moving segment draws on
     * its map.
     */
    @Test
    public void historyTabListsTodaysSegmentsAndDrawsAMovingOne() {
        // The car drove and has just parked
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 0, false, false, false, true, true);
        LiveTracking_History_Tab_Fragment tabs = openMaps(signIn(), "11");
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The history page is a child of the tab fragment; child waits until the pager has created
        // it.
        HistoryReportFragment history = child(tabs, HistoryReportFragment.class);
        View v = history.getView();
        RecyclerView list = v.findViewById(R.id.recycler_view);
        // Waiting for an adapter is the sign the day's segments were shown.
        idleUntil(() -> list.getAdapter() != null);
        // Expected total: the stub's figures from Db.today() to now. The label shows it passed
        // through Float, so "1.50" becomes "1.5 km", while the row below keeps two decimals, "1.50
        // km".
        double km = StubServer.db().figures(CAR, Db.today(), new Date()).km();
        assertEquals(Float.parseFloat(String.format(Locale.US, "%.2f", km)) + " km", text(v, R.id.btnTotalkm));
        assertFalse(text(v, R.id.btnTotalRunning).isEmpty());
        View moving = row(list, "Moving");
        assertNotNull("a moving segment is listed", moving);
        assertEquals(String.format(Locale.US, "%.2f km", km), ((TextView) moving.findViewById(R.id.tvDistance)).getText().toString());

        // Tapping the moving segment draws one polyline with Start and Finish markers; Finish and
        // the line's last point sit at the parked fix 18.52, 73.85.
        moving.performClick();
        GoogleMap map = map(history);
        idleUntil(() -> map.getPolylines().size() == 1);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Start", markers.get(0).getTitle());
        assertEquals("Finish", markers.get(1).getTitle());
        assertAt(18.52, 73.85, markers.get(1).getPosition());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertAt(18.52, 73.85, line.get(line.size() - 1));
    }

    /**
     * Checks the history tab's vehicle button with no segment chosen, a parked row's single
     * marker, and a date with no data.
     */
    @Test
    public void aDayWithoutDataSaysSoAndAStopIsShownAsOneMarker() {
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 0, false, false, false, true, true);
        LiveTracking_History_Tab_Fragment tabs = openMaps(signIn(), "11");
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        HistoryReportFragment history = child(tabs, HistoryReportFragment.class);
        View v = history.getView();
        RecyclerView list = v.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        // Before a row is tapped there is no vehicle marker to centre on
        v.findViewById(R.id.btnvehicleLocation).performClick();

        // A parked stop: one marker, no track
        View parked = row(list, "Parked");
        assertNotNull(parked);
        parked.performClick();
        GoogleMap map = map(history);
        // A stop draws one marker and no track, and the camera zooms to 17.
        assertEquals(1, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);

        // Two days ago the car sent nothing
        ((LinearLayout) v.findViewById(R.id.ll_date_buttons)).getChildAt(2).performClick();
        // The third date button (index 2) picks a day without fixes: the tab toasts, drops the
        // list's adapter and clears the total.
        waitForToast("No data available");
        assertNull(list.getAdapter());
        assertEquals("", text(v, R.id.btnTotalkm));
    }

    /**
     * Checks that a row holder first bound to a Parked segment shows all moving fields after being
     * rebound to a Moving one.
     */
    @Test
    public void aParkedRowsHolderReusedForAMovingRowShowsItsDistanceAndSpeeds() {
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 0, false, false, false, true, true);
        LiveTracking_History_Tab_Fragment tabs = openMaps(signIn(), "11");
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = child(tabs, HistoryReportFragment.class).getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        View parked = row(list, "Parked");
        int moving = list.getChildAdapterPosition(row(list, "Moving"));
        // Rebinds the Parked row's holder with the Moving row's position, as RecyclerView does
        // when it recycles a holder; the distance and speed layouts must all be VISIBLE
        // afterwards, whatever the Parked binding left them as.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(parked), moving);
        assertEquals("Moving", text(parked, R.id.lblStatus));
        for (int id : new int[] {R.id.ll_Distance_layout, R.id.ll_topspeed_layout, R.id.ll_avgspeed_layout}) {
            assertEquals(View.VISIBLE, parked.findViewById(id).getVisibility());
        }
    }

    /**
     * Checks that the live tab stops asking for fixes while the history tab is shown and starts
     * again on return.
     */
    @Test
    public void liveTrackingStopsPollingWhileTheHistoryTabIsShown() {
        StubServer.db().addFix(CAR, 18.5200, 73.8500, 35);
        HomeActivity home = signIn();
        LiveTracking_History_Tab_Fragment tabs = openMaps(home, "11");
        LiveTrackingFragment live = live(tabs);
        idleUntil(() -> text(live.getView(), R.id.tvLat).equals("18.520000"));
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        StubServer.db().addFix(CAR, 18.5230, 73.8530, 40);
        // Eleven seconds of looper time plus half a second of idling with the history tab shown:
        // the newer fix is not picked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        idleFor(500);
        assertEquals("18.520000", text(live.getView(), R.id.tvLat));

        pager.setCurrentItem(0);
        // Back on the live tab, the newer fix at 18.523 shows without further looper time being
        // advanced by the test.
        idleUntil(() -> text(live.getView(), R.id.tvLat).equals("18.523000"));

        // The tabs carry the vehicle's name, and Back returns to the vehicle list
        Toolbar toolbar = tabs.getView().findViewById(R.id.toolbar);
        assertEquals("Swift Dzire", toolbar.getTitle().toString());
        clickNavigation(toolbar);
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllDeviceFragment);
    }

    /**
     * Checks both tabs with requests sent to an address that does not answer.
     */
    @Test
    public void withTheServerDownTheTabsShowNoPositionAndSaySo() {
        HomeActivity home = signIn();
        // Set after signIn, so the login itself still reaches the stub server and only the tabs'
        // requests fail.
        Utils.url = SERVER_DOWN;
        LiveTracking_History_Tab_Fragment tabs = openMaps(home, "11");
        LiveTrackingFragment live = live(tabs);
        GoogleMap map = map(live);
        idleFor(500);
        // Without a position the vehicle button has no marker to centre on
        live.getView().findViewById(R.id.btnvehicleLocation).performClick();
        assertEquals(0, map.getMarkers().size());

        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        waitForToast(string(R.string.server_error_message));
        // The history page hides its spinner after the error toast.
        assertEquals(View.GONE, child(tabs, HistoryReportFragment.class).getView().findViewById(R.id.simpleProgressBar).getVisibility());
    }

    /** Taps the vehicle's row in the vehicle list, then the given tile of the sheet it opens, and returns the screen shown. */
    static Fragment openFromSheet(HomeActivity home, String vehicleId, int tile) {
        // Rows are matched by DeviceName from the stub's Vehicles table; every laid-out row with
        // that name is clicked.
        String name = StubServer.db().find("Vehicles", "VehicleID", vehicleId).optString("DeviceName");
        RecyclerView list = vehicleList(home);
        for (View row : laidOut(list)) {
            if (text(row, R.id.tvDeviceName).equals(name)) {
                row.performClick();
            }
        }
        // The tap stores the chosen vehicle's name in AllDeviceFragment's static field, which
        // shows the sheet now belongs to this vehicle.
        assertEquals(name, AllDeviceFragment.VehicleName);
        home.findViewById(tile).performClick();
        // Waits until content_frame holds a fragment other than the vehicle list and that
        // fragment's view exists.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null
                && !(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllDeviceFragment));
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static LiveTracking_History_Tab_Fragment openMaps(HomeActivity home, String vehicleId) {
        return (LiveTracking_History_Tab_Fragment) openFromSheet(home, vehicleId, R.id.ll_maps);
    }

    /**
     * Waits until the parent's child fragment manager holds a fragment of the given type, then
     * returns the first such fragment.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        idleUntil(() -> parent.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Reached only when no child of the type is found after the wait.
        throw new AssertionError();
    }

    static LiveTrackingFragment live(LiveTracking_History_Tab_Fragment tabs) {
        return child(tabs, LiveTrackingFragment.class);
    }

    /**
     * The map is looked up through the fragment's child SupportMapFragment with id map, waiting
     * until it reports a map.
     */
    static GoogleMap map(Fragment f) {
        SupportMapFragment m = (SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map);
        idleUntil(() -> m.getMap() != null);
        return m.getMap();
    }

    /**
     * The toolbar's navigation icon is an ImageButton child; each ImageButton child is clicked.
     */
    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource the view's background was created from, read through its Robolectric
     * shadow.
     */
    static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Tolerance is 1e-4 degrees: 18.52 matches 18.52004 but not 18.5202.
     */
    static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lng, at.longitude, 1e-4);
    }

    /** The rows of the list, laid out on a tall screen. */
    static List<View> laidOut(RecyclerView list) {
        // Measures and lays out at 1080 × 40000 px so the rows fit and exist as children; rows
        // past 40000 px would be left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first row of the list whose status is the given one, or null. */
    static View row(RecyclerView list, String status) {
        // Lays the list out again on each call, so rows are found in their current order.
        for (View row : laidOut(list)) {
            if (text(row, R.id.lblStatus).equals(status)) {
                return row;
            }
        }
        return null;
    }
}
