/*
 * Drives the all-vehicles map screen against the stub server. Each test signs in, opens the map
 * through the drawer with openMap, and then checks the markers, the bottom sheet, the map-type and
 * traffic buttons, or the reload countdown. openMap waits until a new MapViewFragment instance has
 * its map, the expected marker count and a hidden progress bar, so assertions never run on a
 * half-loaded screen. serverRows rebuilds the rows the server sends for user 101 in the same
 * order, and tests compare marker i with row i.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.fragments.MapViewFragment;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;
import stubserver.VehicleEndpoints;

/** The all-vehicles map, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest extends AppTestBase {

    /**
     * Markers are expected in server-row order, so index i of the position, border and body checks
     * all refer to row i.
     */
    @Test
    public void theMapShowsEveryVehicleWithItsStatusIconAndFitsThemAll() {
        HomeActivity home = signIn();
        GoogleMap map = openMap(home);
        List<JSONObject> sent = serverRows();
        // Marker art: the status image's border stays; its #FF0FAF84 body takes the status colour.
        String[] border = {"#1B5E20", "#F9A825", "#1565C0", "#B71C1C", "#1B5E20", "#1565C0"};
        String[] body = {"#ff4caf50", "#ffffeb3b", "#ffff9800", "#fff44336", "#ff4caf50", "#ffff9800"};
        assertEquals(6, map.getMarkers().size());
        // The visible region is read once after openMap returns. Every marker must fall inside it,
        // which together with the zoom check shows the camera was fitted to the markers.
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        for (int i = 0; i < 6; i++) {
            Marker marker = map.getMarkers().get(i);
            // The server sends coordinates as strings, so they are parsed before comparing, with a
            // tolerance of 1e-6 degrees.
            assertEquals(Double.parseDouble(sent.get(i).optString("latitude")), marker.getPosition().latitude, 1e-6);
            assertEquals(Double.parseDouble(sent.get(i).optString("longitude")), marker.getPosition().longitude, 1e-6);
            Bitmap icon = marker.getIcon().getBitmap();
            assertEquals(50, icon.getWidth());
            assertEquals(100, icon.getHeight());
            // Pixel x=2 at mid-height sits in the image's border, while x=25 is the horizontal
            // centre of the 50-pixel-wide icon, where the recoloured body shows.
            assertEquals(Color.parseColor(border[i]), icon.getPixel(2, 50));
            assertEquals(Color.parseColor(body[i]), icon.getPixel(25, 50));
            assertTrue(shown.contains(marker.getPosition()));
        }
        // Fitted to the vehicles of one city, not the whole world.
        assertTrue(map.getCameraPosition().zoom > 9);
    }

    @Test
    public void tappingAMarkerShowsThatVehicleInTheSheet() throws Exception {
        HomeActivity home = signIn();
        GoogleMap map = openMap(home);
        JSONObject tata = serverRows().get(2);
        // The address found for a vehicle tapped before; none is found for this one.
        Field address = MapViewFragment.class.getDeclaredField("address");
        address.setAccessible(true);
        address.set(home.getSupportFragmentManager().findFragmentById(R.id.content_frame), "MG Road, Pune");
        map.clickMarker(map.getMarkers().get(2));
        View sheet = home.findViewById(R.id.bottomSheetLayout);
        // The sheet expands through the looper, so the test waits for STATE_EXPANDED before
        // reading any field.
        idleUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("MH14EF9012", text(sheet, R.id.bottomSheetHeading));
        assertEquals(tata.optString("Date"), text(sheet, R.id.tvDate));
        assertEquals("0", text(sheet, R.id.tvSpeed));
        assertEquals(tata.optString("TotalDistance"), text(sheet, R.id.tvOdometer));
        assertEquals(tata.optString("TodaysRun"), text(sheet, R.id.tvTodaykm));
        assertEquals(tata.optString("RunningTime"), text(sheet, R.id.tvRunningTime));
        assertEquals(tata.optString("IdleTime"), text(sheet, R.id.tvIdle));
        // The parked time depends on the clock, so only its shape is checked: some text, then
        // Secs, Mins or Hrs followed by a literal dot.
        assertTrue(text(sheet, R.id.tvPark).matches(".*(Secs|Mins|Hrs)\\..*"));
        assertEquals(R.drawable.port_ignition_off, resId(sheet.findViewById(R.id.tvIgnition)));
        assertEquals(R.drawable.port_power_on, resId(sheet.findViewById(R.id.tvMainPower)));
        // The expected effect is that no address arrives, so there is no condition to wait on;
        // after the fixed wait the field must be empty rather than showing the leftover address.
        idleFor(300);
        assertEquals("", text(sheet, R.id.tvAddress));

        click(home, R.id.imgShare);
        // The share button starts a chooser, and the SEND intent it wraps is carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).contains("MG Road"));
        // Trailing zeros are stripped from the server strings before matching the link; for
        // example, a latitude of 18.5200 is looked for as 18.52.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://maps.google.com/?q="
                + tata.optString("latitude").replaceAll("0+$", "") + "," + tata.optString("longitude").replaceAll("0+$", "")));
    }

    @Test
    public void mapTypeAndTrafficToggleAndTheTypeComesBackNextTime() {
        HomeActivity home = signIn();
        GoogleMap map = openMap(home);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        click(home, R.id.btnMapType);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        click(home, R.id.btnLiveTrafic);
        assertTrue(map.isTrafficEnabled());
        click(home, R.id.btnLiveTrafic);
        assertFalse(map.isTrafficEnabled());

        // openMap waits for a different MapViewFragment instance, so this is a fresh map, and its
        // hybrid type must come from what the earlier fragment stored.
        GoogleMap again = openMap(home);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, again.getMapType());
        click(home, R.id.btnMapType);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, again.getMapType());
        // Toggling back writes NORMAL to PrefManager as well, so the stored value follows each
        // toggle.
        assertEquals("NORMAL", new PrefManager(app()).getMapType());
    }

    @Test
    public void aVehicleWithoutACoordinateIsSkippedAndAnUnknownMarkerImageGetsTheBuiltInIcon() {
        // Db.put edits the seeded rows before sign-in, so the first map load already sees an
        // unknown marker image for vehicle 11 and a blank latitude in the latest fix of device
        // 358000000000012.
        Db.put(StubServer.db().find("Vehicles", "VehicleID", "11"), "CustomMarkerImage", "no_such_marker");
        Db.put(StubServer.db().latestFix("358000000000012"), "Lat", "");
        GoogleMap map = openMap(signIn(), 5);
        // openMap returned at five markers; the fixed wait gives a late sixth marker time to
        // appear, which the count check would then catch.
        idleFor(300);
        assertEquals(5, map.getMarkers().size());
        // The test expects the vehicle with the unknown image at index 0, with the same border
        // pixel as the first marker in the first test.
        assertEquals(Color.parseColor("#1B5E20"), map.getMarkers().get(0).getIcon().getBitmap().getPixel(2, 50));
    }

    @Test
    public void aFailedReloadIsShownAndTheCountdownStartsAgain() {
        HomeActivity home = signIn();
        openMap(home);
        // Pointing Utils.url at SERVER_DOWN only after the map has loaded makes the next reload
        // fail, not the first load.
        Utils.url = SERVER_DOWN;
        // idleFor with a Duration advances the paused looper's clock by 62 s without waiting in
        // real time, long enough for the countdown to run out and fire a reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, home.findViewById(R.id.simpleProgressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int shown = Integer.parseInt(text(home.findViewById(android.R.id.content), R.id.tvTimer));
        // The check implies the countdown restarts near 60 after the failure: 60 minus the 5
        // simulated seconds gives 55, with one second of slack for where the ticks fall.
        assertTrue("timer shows " + shown, Math.abs(shown - 55) <= 1);
    }

    @Test
    public void theMapButtonsDoNothingBeforeTheMapHasLoaded() {
        HomeActivity home = signIn();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_map, 0);
        // Running the transaction at once makes the map fragment's buttons exist, so they are
        // clicked before its map has loaded.
        home.getSupportFragmentManager().executePendingTransactions();
        click(home, R.id.btnMapType);
        click(home, R.id.btnLiveTrafic);
        assertEquals("NORMAL", new PrefManager(app()).getMapType());
        // openMap fires the drawer action again and waits for a new fragment with a loaded map,
        // which must still show the normal type with traffic off.
        GoogleMap map = openMap(home);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(map.isTrafficEnabled());
    }

    /**
     * Six is the marker count the first test checks for user 101's seed vehicles.
     */
    private static GoogleMap openMap(HomeActivity home) {
        return openMap(home, 6);
    }

    /** Opens "Map" from the drawer and returns its map once this many vehicles are on it. */
    private static GoogleMap openMap(HomeActivity home, int markers) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The fragment shown before the drawer action is remembered, so a reopened map is only
        // accepted once a different instance replaces it.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        nav.getMenu().performIdentifierAction(R.id.nav_map, 0);
        // The lambda cannot assign a local, so the map is passed out through a one-element array.
        GoogleMap[] map = new GoogleMap[1];
        idleUntil(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(f instanceof MapViewFragment) || f == before) {
                return false;
            }
            // getMap may give null until the map is ready, which the next condition allows for.
            map[0] = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            // Waiting also for the hidden progress bar ensures that the reply which placed the
            // markers has been fully handled.
            return map[0] != null && map[0].getMarkers().size() == markers
                    && home.findViewById(R.id.simpleProgressBar).getVisibility() == View.GONE;
        });
        return map[0];
    }

    /** What the server sends for user 101's vehicles now. */
    private static List<JSONObject> serverRows() {
        // The rows come from the same VehicleEndpoints code the server answers with, so the tests
        // follow the seed data instead of repeating it.
        Db db = StubServer.db();
        JSONObject user = db.find("Users", "UserID", "101");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : VehicleEndpoints.vehiclesOf(db, user)) {
            out.add(VehicleEndpoints.vehicleRow(db, user, v));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View view) {
        // The shadow of the background drawable reports the resource id it was created from, which
        // tells the ignition and power images apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
