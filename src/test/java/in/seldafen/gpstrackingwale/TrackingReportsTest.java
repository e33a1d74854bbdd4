/*
 * Opens the vehicle sheet's reports tile through TrackingLiveHistoryTest.openFromSheet and reads
 * its pages in the ViewPager. The yesterday-distance page is found by its type; pages 1 to 3 are
 * ReportFragmentVehicle instances told apart by their "Report" argument, covering AC, ignition and
 * over-speed. Expected rows are computed from the stub's Db (figures, fixes, kmText, fmtDay)
 * wherever possible, and report and rows flatten each laid-out row into one space-joined string so
 * whole lists compare with assertEquals.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.ReportFragment;
import in.seldafen.gpstrackingwale.fragments.ReportFragmentVehicle;
import in.seldafen.gpstrackingwale.fragments.ReportFragmentYesterdayDistance;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

/** The vehicle sheet's reports tile: yesterday's distance of every vehicle, and the AC, ignition and over-speed reports. */
@RunWith(RobolectricTestRunner.class)
public class TrackingReportsTest extends AppTestBase {

    /**
     * Checks the yesterday page's rows in vehicle order against the stub's figures, then filtering
     * by the search text.
     */
    @Test
    public void yesterdaysDistanceListsEveryVehicleAndTheSearchNarrowsIt() {
        ReportFragment reports = openReports(signIn(), "11");
        ReportFragmentYesterdayDistance page = TrackingLiveHistoryTest.child(reports, ReportFragmentYesterdayDistance.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null);
        List<String> expected = new ArrayList<>();
        // Yesterday's window runs from Db.today() minus one day up to Db.today().
        Date yesterday = Db.addDays(Db.today(), -1);
        for (String id : new String[] {"11", "12", "13", "14", "15", "16"}) {
            JSONObject v = StubServer.db().find("Vehicles", "VehicleID", id);
            // Each expected row is the VehicleNo, a space, and Db.kmText of the km the stub works
            // out for that window.
            expected.add(v.optString("VehicleNo") + " " + Db.kmText(StubServer.db().figures(v.optString("DeviceID"), yesterday, Db.today()).km()));
        }
        assertEquals(expected, rows(list, R.id.tvDeviceID, R.id.tvTotalDistance));
        // The fourth id, "14", is the vehicle without yesterday's track; its fixed text pins the
        // two-decimal format.
        assertEquals("MH12GH3456 0.00 km", expected.get(3));

        // The search matches the distance text too: "0.00 km" leaves only that vehicle, and
        // clearing the query brings back all six.
        search((SearchView) page.getView().findViewById(R.id.search_view), "0.00 km");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("MH12GH3456 0.00 km"), rows(list, R.id.tvDeviceID, R.id.tvTotalDistance));
        search((SearchView) page.getView().findViewById(R.id.search_view), "");
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
    }

    /**
     * Checks the yesterday page when its request cannot reach the server.
     */
    @Test
    public void aFailedDistanceLoadHidesTheSpinnerAndSaysSo() {
        HomeActivity home = signIn();
        // The list is loaded first, while the stub server still answers, so only the report
        // request fails.
        vehicleList(home);
        Utils.url = SERVER_DOWN;
        ReportFragmentYesterdayDistance page = TrackingLiveHistoryTest.child(openReports(home, "11"), ReportFragmentYesterdayDistance.class);
        View spinner = page.getView().findViewById(R.id.progress_circular);
        // The spinner must leave VISIBLE, and a request-failed toast must have been shown.
        idleUntil(() -> spinner.getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.showedToast(string(R.string.request_failed)));
    }

    /**
     * Checks that the AC, ignition and over-speed pages list the changes and fast fixes found in
     * yesterday's and today's track.
     */
    @Test
    public void acIgnitionAndOverSpeedReportsListWhatTheTrackShows() {
        // The car has stopped now; its over-speed limit is 20 km/h, and it drove at 24 lately
        StubServer.db().addFix("358000000000011", 18.5200, 73.8500, 0, false, false, false, true, true);
        Db.put(StubServer.db().find("Vehicles", "VehicleID", "11"), "MaxSpeed", "20");
        // Dates are compared as the rows print them, the day formatted by Db.fmtDay and then the
        // time.
        String yesterday = Db.fmtDay(Db.addDays(Db.today(), -1));
        ReportFragment reports = openReports(signIn(), "11");
        ViewPager pager = reports.getView().findViewById(R.id.viewpager);

        // Durations print hours and minutes when an hour or more, e.g. "1Hrs, 0Mins.", and minutes
        // and seconds below that, e.g. "55Mins, 0 Secs.".
        List<String> ac = report(reports, pager, 1, R.id.tvStatus, R.id.tvDate, R.id.tvDuration);
        assertTrue(ac.toString(), ac.contains("On " + yesterday + " 08:30:00 1Hrs, 0Mins."));
        assertTrue(ac.toString(), ac.contains("Off " + yesterday + " 09:30:00 8Hrs, 30Mins."));
        assertTrue(ac.toString(), ac.contains("On " + yesterday + " 18:00:00 55Mins, 0 Secs."));

        List<String> ignition = report(reports, pager, 2, R.id.tvStatus, R.id.tvDate, R.id.tvDuration);
        assertTrue(ignition.toString(), ignition.contains("On " + yesterday + " 08:30:00 1Hrs, 0Mins."));
        assertTrue(ignition.toString(), ignition.contains("Off " + yesterday + " 09:30:00 8Hrs, 30Mins."));

        List<String> overSpeed = report(reports, pager, 3, R.id.tvSpeed, R.id.tvLatitude);
        int fast = 0;
        // Every fix from yesterday to now with a speed above the 20 km/h limit must appear as a
        // "speed latitude" row; a fix at exactly 20 is not counted.
        for (JSONObject f : StubServer.db().fixes("358000000000011", Db.addDays(Db.today(), -1), new Date())) {
            if (Db.num(f.optString("Speed")) > 20) {
                fast++;
                assertTrue(overSpeed.contains(f.optString("Speed") + " " + f.optString("Lat")));
            }
        }
        assertTrue(fast > 0);
        // Equal counts mean the page lists no rows beyond those fast fixes.
        assertEquals(fast, overSpeed.size());
    }

    /**
     * Checks that rows at a point the geocoder cannot name show an empty address, on each of the
     * three vehicle report pages.
     */
    @Test
    @Config(shadows = KothrudGeocoder.class)
    public void aReportRowTheGeocoderCannotPlaceShowsNoAddress() {
        // The lower limit makes the over-speed page hold rows as well.
        Db.put(StubServer.db().find("Vehicles", "VehicleID", "11"), "MaxSpeed", "20");
        ReportFragment reports = openReports(signIn(), "11");
        ViewPager pager = reports.getView().findViewById(R.id.viewpager);
        for (int page = 1; page <= 3; page++) {
            List<String> rows = report(reports, pager, page, R.id.tvLatitude, R.id.tvAddress);
            // At least one row must lie outside Kothrud, so the empty-address case is exercised on
            // each page.
            assertTrue(rows.toString(), rows.stream().anyMatch(r -> !r.endsWith("Kothrud")));
            for (String row : rows) {
                // The first token of each row is its latitude; only the exact value 18.5074 is
                // expected to read "Kothrud".
                boolean inKothrud = Double.parseDouble(row.split(" ")[0]) == 18.5074;
                assertEquals(row, inKothrud ? "Kothrud" : "", row.substring(row.indexOf(' ') + 1));
            }
        }
    }

    /** A geocoder that knows one place only, Kothrud, where the car's day starts. */
    @Implements(Geocoder.class)
    public static class KothrudGeocoder {
        /**
         * Replaces Geocoder.getFromLocation: an exact latitude of 18.5074 yields one address, any
         * other latitude an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (latitude == 18.5074) {
                Address kothrud = new Address(Locale.US);
                kothrud.setAddressLine(0, "Kothrud");
                found.add(kothrud);
            }
            return found;
        }
    }

    /**
     * Checks that a vehicle with no fixes gets empty lists on all three pages, and that Back
     * leaves the reports.
     */
    @Test
    public void aVehicleWithoutTrackHasEmptyReports() {
        HomeActivity home = signIn();
        ReportFragment reports = openReports(home, "14");
        ViewPager pager = reports.getView().findViewById(R.id.viewpager);
        assertEquals(List.of(), report(reports, pager, 1, R.id.tvStatus));
        assertEquals(List.of(), report(reports, pager, 2, R.id.tvStatus));
        assertEquals(List.of(), report(reports, pager, 3, R.id.tvSpeed));

        // Back returns to the vehicle list
        TrackingLiveHistoryTest.clickNavigation(reports.getView().findViewById(R.id.toolbar));
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllDeviceFragment);
    }

    /**
     * Opens the sheet of this vehicle and its reports tile.
     */
    static ReportFragment openReports(HomeActivity home, String vehicleId) {
        return (ReportFragment) TrackingLiveHistoryTest.openFromSheet(home, vehicleId, R.id.ll_reports);
    }

    /** Shows the report page and returns its rows once loaded. */
    static List<String> report(ReportFragment reports, ViewPager pager, int page, int... ids) {
        // Waits for the page's fragment, matched by its "Report" argument, to have a view and a
        // list adapter before reading rows.
        pager.setCurrentItem(page);
        idleUntil(() -> reports.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReportFragmentVehicle
                && f.getArguments().getInt("Report") == page && f.getView() != null
                && ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter() != null));
        for (androidx.fragment.app.Fragment f : reports.getChildFragmentManager().getFragments()) {
            if (f instanceof ReportFragmentVehicle && f.getArguments().getInt("Report") == page) {
                return rows(f.getView().findViewById(R.id.recycler_view), ids);
            }
        }
        throw new AssertionError();
    }

    /** The texts of the given views of every row, joined by spaces. */
    static List<String> rows(RecyclerView list, int... ids) {
        // Fields are joined with one space, none before the first: texts 24 and 18.51 give "24
        // 18.51".
        List<String> out = new ArrayList<>();
        for (View view : TrackingLiveHistoryTest.laidOut(list)) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
            }
            out.add(row.toString());
        }
        return out;
    }
}
