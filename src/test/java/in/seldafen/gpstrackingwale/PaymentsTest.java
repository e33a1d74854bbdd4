/*
 * Robolectric tests that sign in and drive the invoice list, invoice detail, Renew vehicles, plan
 * and cart screens, checking what each one shows and what the stub server holds afterwards. Rows
 * are read as lists of their visible texts through helpers imported from SmartRemindersTest, and a
 * row is located by one of those texts. Expected dates are built from Db.today() with day and
 * monthsAfter, so they match whichever day the tests run. Failure tests set Utils.url to
 * SERVER_DOWN after sign-in, so only the request under test fails.
 */
package in.seldafen.gpstrackingwale;

import static in.seldafen.gpstrackingwale.SmartRemindersTest.drawer;
import static in.seldafen.gpstrackingwale.SmartRemindersTest.list;
import static in.seldafen.gpstrackingwale.SmartRemindersTest.row;
import static in.seldafen.gpstrackingwale.SmartRemindersTest.rows;
import static in.seldafen.gpstrackingwale.SmartRemindersTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.SplashActivity;
import in.seldafen.gpstrackingwale.activities.zzPaymentActivity;
import in.seldafen.gpstrackingwale.activities.zzPlanSelectActivity;
import in.seldafen.gpstrackingwale.fragments.PaymentDetailFragment;
import in.seldafen.gpstrackingwale.fragments.PaymentListFragment;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

/**
 * The qualifier gives every test in the class a 400dp by 1600dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PaymentsTest extends AppTestBase {

    /**
     * Offsets Db.today() by fromToday days and formats the result with Db.fmtDay, so strings match
     * the dates the screens print. Negative offsets are in the past: day(-2) is the pending
     * invoice's date two days ago.
     */
    static String day(int fromToday) {
        return Db.fmtDay(Db.addDays(Db.today(), fromToday));
    }

    /**
     * Moves fromToday days from today, then adds whole calendar months, formatting with Locale.US
     * so the digits never depend on the device locale. Calendar.add clamps to the month's last
     * day, so a start on Jan 31 plus one month gives Feb 28 or 29. monthsAfter(10, 13) is the new
     * expiry expected for a vehicle that expires in ten days once a thirteen-month plan is added.
     */
    static String monthsAfter(int fromToday, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(Db.addDays(Db.today(), fromToday));
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Types into the screen's search_view, then waits until the list has exactly rowsLeft child
     * views. The caller must give the count the filter really leaves, or the wait is never met.
     */
    static void search(View screen, String text, int rowsLeft) {
        search((SearchView) screen.findViewById(R.id.search_view), text);
        idleUntil(() -> list(screen).getChildCount() == rowsLeft);
    }

    /** Paid rows are green with the PDF button, pending ones red without it. */
    static void assertStatusShown(View screen) {
        // The first text of each row is its invoice number, which row uses to find that row's
        // view.
        for (List<String> texts : rows(screen)) {
            View row = row(screen, texts.get(0));
            // Pending is taken from the row's own "Payment: Pending" text, so the button and
            // colour checks follow whatever state the row reports.
            boolean pending = texts.contains("Payment: Pending");
            int colour = pending ? 0xFFF44336 : 0xFF4CAF50;
            // The row's texts are the failure message, so a mismatch names the invoice that broke
            // it.
            assertEquals(texts.toString(), pending ? View.GONE : View.VISIBLE, row.findViewById(R.id.btnDownloadPDF).getVisibility());
            assertEquals(colour, ((TextView) row.findViewById(R.id.tvStatus)).getCurrentTextColor());
            // The status image's background must be a plain ColorDrawable; any other drawable type
            // fails this cast.
            assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.imgPaymentStatus).getBackground()).getColor());
        }
    }

    @Test
    public void invoicesAreListedPendingInRedWithoutPdfAndTheSearchNarrowsThem() {
        View screen = drawer(signIn(), R.id.nav_payments);
        // The pending invoice 3 has no "PDF" entry, which matches its hidden download button.
        assertEquals(List.of(
                List.of("1", "New Installation", "InvDate: " + day(-700), "Amount: 3500.00 Rs", "Remark: Tracker installed", "Payment: Paid", "PDF"),
                List.of("2", "Renewal", "InvDate: " + day(-35), "Amount: 1500.00 Rs", "Remark: Yearly renewal", "Payment: Paid", "PDF"),
                List.of("3", "Renewal", "InvDate: " + day(-2), "Amount: 3000.00 Rs", "Remark: Awaiting payment", "Payment: Pending")),
                rows(screen));
        // The colours are checked on the first layout, then again after filtering, because rows
        // rebound by the filter must keep their styling.
        assertStatusShown(screen);

        // "INSTALL" in capitals still finds "New Installation", so the filter ignores case.
        search(screen, "INSTALL", 1);
        assertEquals("1", rows(screen).get(0).get(0));
        // A date finds invoice 3, so the filter also matches invoice dates and not only titles.
        search(screen, day(-2), 1);
        assertEquals("3", rows(screen).get(0).get(0));
        assertStatusShown(screen);
        // An empty query restores all three rows.
        search(screen, "", 3);
        assertStatusShown(screen);
    }

    @Test
    public void aPaidInvoicesPdfIsMadeByTheServerAndQueuedForDownload() throws Exception {
        View screen = drawer(signIn(), R.id.nav_payments);
        // Invoice 1 is paid, so its row shows the PDF button.
        row(screen, "Remark: Tracker installed").findViewById(R.id.btnDownloadPDF).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // The download is queued only after the server answers, so the test waits for the single
        // request.
        idleUntil(() -> downloads.getRequestCount() == 1);
        // The id the shadow gave the request is not known in advance, so it is found by counting
        // up from 0. The loop ends because exactly one request exists.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("http://gps.stub.test/Uploads/Invoices/INV1.pdf", request.getUri().toString());
        assertEquals("INV1.pdf", request.getTitle());
        assertEquals("application/pdf", request.getMimeType());

        byte[] pdf;
        // The file is fetched from the queued URL itself, which proves the stub server produced a
        // PDF at that path.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            pdf = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to exactly one character, so the PDF's text operators can be
        // searched without decoding errors.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.trim().endsWith("%%EOF"));
        assertTrue(text.contains("(Invoice INV1) Tj"));
        // day(-335) is 365 days after invoice 1's date of day(-700).
        assertTrue(text.contains("(MH12AB1234  valid to " + day(-335) + "  Rs 3500.00) Tj"));
        assertTrue(text.contains("(Total: Rs 3500.00) Tj"));
    }

    @Test
    public void tappingAnInvoiceShowsItsVehiclesWithAmountsAndDates() {
        HomeActivity home = signIn();
        View invoices = drawer(home, R.id.nav_payments);
        row(invoices, "Remark: Awaiting payment").performClick();
        // The list screen is replaced by the detail screen, so the wait is for any other shown
        // view.
        idleUntil(() -> shown(home) != invoices);
        // Each new expiry is 365 days after the current one: 10 becomes 375 and -20 becomes 345.
        assertEquals(List.of(
                List.of("MH14EF9012", "Installed", "Expires", day(10), "New expiry", day(375), "Amount (Rs)", "1500.00"),
                List.of("MH12LM2468", "Installed", "Expires", day(-20), "New expiry", day(345), "Amount (Rs)", "1500.00")),
                rows(shown(home)));
    }

    @Test
    public void aFailedInvoiceListLoadHidesTheProgressAndSaysSo() {
        HomeActivity home = signIn();
        // As in SettingsTest.openSettings, Home's vehicle list is awaited before the server goes
        // down, so only the Payments request fails.
        vehicleList(home);
        Utils.url = SERVER_DOWN;
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payments, 0);
        assertFailureShown(home, PaymentListFragment.class);
    }

    @Test
    public void aFailedInvoiceDetailLoadHidesTheProgressAndSaysSo() {
        HomeActivity home = signIn();
        View invoices = drawer(home, R.id.nav_payments);
        // Here the list has already loaded, so only the detail request that the tap starts fails.
        Utils.url = SERVER_DOWN;
        row(invoices, "Remark: Awaiting payment").performClick();
        assertFailureShown(home, PaymentDetailFragment.class);
    }

    /** Opens Renew vehicles from the drawer (after the app's start has made the local RenewalDetail table). */
    static View renewVehicles(HomeActivity home) {
        return drawer(home, R.id.nav_renew_vehicles);
    }

    /**
     * Proceed on Renew vehicles opens the plan list. A plan row can be tapped only after the
     * list's adapter is set, and tapping it opens the cart activity that is returned.
     */
    static zzPaymentActivity choosePlan(HomeActivity home, String plan) {
        zzPlanSelectActivity plans = next(home, zzPlanSelectActivity.class);
        View screen = plans.findViewById(android.R.id.content);
        idleUntil(() -> list(screen).getAdapter() != null);
        row(screen, plan).performClick();
        return next(plans, zzPaymentActivity.class);
    }

    @Test
    public void expiredVehiclesArePickedAPlanIsChosenAndTheCartShowsThemUnpaid() {
        // SplashActivity is run before signing in, which is what prepares the data renewVehicles
        // needs.
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = signIn();
        View screen = renewVehicles(home);
        assertEquals(List.of(
                List.of("MH14EF9012", "Tata 407", "Installed", day(-355), "Expires", day(10), "Amount (Rs)", "1500.00", "Renew"),
                List.of("MH12LM2468", "Tempo Traveller", "Installed", day(-385), "Expires", day(-20), "Amount (Rs)", "1500.00", "Renew")),
                rows(screen));
        // Proceed with nothing picked only shows a toast and opens no plan screen.
        screen.findViewById(R.id.btnProceed).performClick();
        waitForToast(string(R.string.txt_please_select_vehicle));

        row(screen, "MH14EF9012").findViewById(R.id.btnRenew).performClick();
        row(screen, "MH12LM2468").findViewById(R.id.btnRenew).performClick();
        // After Renew, a picked row shows btnAdd.
        assertEquals(View.VISIBLE, row(screen, "MH12LM2468").findViewById(R.id.btnAdd).getVisibility());
        screen.findViewById(R.id.btnProceed).performClick();
        zzPaymentActivity cart = choosePlan(home, "Yearly");
        View cartScreen = cart.findViewById(android.R.id.content);
        // The cart fills after its request, so the test waits for both picked vehicles.
        idleUntil(() -> list(cartScreen).getChildCount() == 2);
        // Each new expiry is the current expiry plus 13 months, the Yearly plan's months including
        // its free ones.
        assertEquals(List.of(
                List.of("MH14EF9012", "Installed", day(-355), "Expires", day(10), "New expiry", monthsAfter(10, 13), "Amount (Rs)", "1500.00"),
                List.of("MH12LM2468", "Installed", day(-385), "Expires", day(-20), "New expiry", monthsAfter(-20, 13), "Amount (Rs)", "1500.00")),
                rows(cartScreen));
        assertEquals("Plan: 12 months (13 with free months), Rs 1500.00 per vehicle", ((TextView) cart.findViewById(R.id.tvPlanDetail)).getText().toString());
        // The total is the 1500.00 per-vehicle price times the two vehicles.
        assertEquals("Total: Rs 3000.00 for 2 vehicles", ((TextView) cart.findViewById(R.id.tvTotalAmount)).getText().toString());
        // Nothing is paid: the validity stays, and no invoice is added
        assertEquals(day(10), StubServer.db().find("Vehicles", "VehicleID", "13").optString("ExpiryDate"));
        // The Invoices table still has the count it held before the cart opened.
        assertEquals(4, StubServer.db().table("Invoices").size());
    }

    @Test
    public void anInvoicesAmountsHideTheRenewButtonsOnlyThereAndARemovedPickStaysOutOfTheCart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = signIn();
        View invoices = drawer(home, R.id.nav_payments);
        // Invoice 2 covers only MH12GH3456.
        row(invoices, "Remark: Yearly renewal").performClick();
        idleUntil(() -> shown(home) != invoices);
        assertEquals(List.of(List.of("MH12GH3456", "Installed", "Expires", day(35), "New expiry", day(400), "Amount (Rs)", "1500.00")),
                rows(shown(home)));

        View screen = renewVehicles(home);
        row(screen, "MH14EF9012").findViewById(R.id.btnRenew).performClick();
        row(screen, "MH12LM2468").findViewById(R.id.btnRenew).performClick();
        // btnAdd on a picked row removes the pick, so Renew shows again on that row.
        row(screen, "MH12LM2468").findViewById(R.id.btnAdd).performClick();
        assertEquals(View.VISIBLE, row(screen, "MH12LM2468").findViewById(R.id.btnRenew).getVisibility());
        screen.findViewById(R.id.btnProceed).performClick();
        zzPaymentActivity cart = choosePlan(home, "Quarterly");
        View cartScreen = cart.findViewById(android.R.id.content);
        // Only MH14EF9012 reaches the cart, because the removed pick stays out.
        idleUntil(() -> list(cartScreen).getChildCount() == 1);
        // The Quarterly plan adds three months to the expiry and charges 450.00 per vehicle.
        assertEquals(List.of(List.of("MH14EF9012", "Installed", day(-355), "Expires", day(10), "New expiry", monthsAfter(10, 3), "Amount (Rs)", "450.00")),
                rows(cartScreen));
        // "1 vehicles" is the wording the screen builds, with no singular form.
        assertEquals("Total: Rs 450.00 for 1 vehicles", ((TextView) cart.findViewById(R.id.tvTotalAmount)).getText().toString());
    }

    @Test
    public void thePlansSayWhenTheyFailAndTheToolbarSearchWaitsForThem() {
        // adapter is a static field, so it is cleared to start this test with no plan list from
        // another test. The search then has nothing loaded to filter.
        zzPlanSelectActivity.adapter = null;
        Utils.url = SERVER_DOWN;
        zzPlanSelectActivity plans = Robolectric.buildActivity(zzPlanSelectActivity.class).setup().get();
        Toolbar toolbar = plans.findViewById(R.id.toolbar);
        // The toolbar's menu is inflated only after setup, so the search item is awaited.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Yearly", false);
        // A query typed while the plan load is failing still leaves the failure toast, and the
        // progress bar ends hidden.
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, plans.findViewById(R.id.simpleProgressBar).getVisibility());
    }
}
