/*
 * Exercises the smart-reminder screens inside HomeActivity: the drawer's reminder list with search
 * and its add dialog, a single vehicle's reminder list with delete, and the checks in the add
 * dialog. Static helpers find the fragment in content_frame, wait for its RecyclerView to get an
 * adapter, and read each row as its list of texts. A Volley listener installed before each test
 * counts requests in flight. choose waits on that count so that spinner choices loaded by replies
 * are in place both before and after a selection. The tall w400dp-h1600dp screen matters because
 * rows reads only the RecyclerView's attached children.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.VehicleReminderFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SmartRemindersTest extends AppTestBase {

    /** Taps a drawer item and returns the screen it shows once the list has loaded. */
    static View drawer(HomeActivity home, int item) {
        // The fragment in place before the tap is kept so that the wait can tell when a different
        // one replaces it.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != before);
        return shown(home);
    }

    /** The screen in content_frame once its list has loaded. */
    static View shown(HomeActivity home) {
        // A fragment's view can exist before its RecyclerView has an adapter, so both are polled.
        // Reading rows earlier would find an empty list.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null
                && list(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getAdapter() != null);
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static RecyclerView list(View screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** The texts of each row shown, in list order. */
    static List<List<String>> rows(View screen) {
        // A short idle lets pending layout finish before the children are read.
        idleFor(50);
        RecyclerView rv = list(screen);
        // The list is filled with nulls first so each child can be stored at its adapter position,
        // because child order need not follow adapter order. For example, children at positions 2,
        // 0, 1 end up as rows 0, 1, 2.
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(null);
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.set(rv.getChildAdapterPosition(rv.getChildAt(i)), texts(rv.getChildAt(i)));
        }
        return out;
    }

    static View row(View screen, String text) {
        RecyclerView rv = list(screen);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // The failure message lists every row's texts, to show what was on screen instead.
        throw new AssertionError("no row shows " + text + ": " + rows(screen));
    }

    /** The app's requests not yet answered and handled; a spinner's choices come with such a reply. */
    static AtomicInteger pending;

    @Before
    public void countRequests() {
        // A counter of this test's own: a request left in flight by an earlier test finishes on
        // that test's queue and counts there.
        AtomicInteger count = pending = new AtomicInteger();
        // Adds one when a request is queued and subtracts one when it finishes, so zero means
        // nothing is in flight.
        App.getAppInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                count.incrementAndGet();
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                count.decrementAndGet();
            }
        });
    }

    /** Picks the entry once the spinner offers it and every reply that may reload its choices is in. */
    static void choose(Dialog dialog, int spinner, String text) {
        Spinner sp = dialog.findViewById(spinner);
        // Waits for both conditions because a reply may still be refilling this spinner when the
        // entry first appears.
        idleUntil(() -> pending.get() == 0 && position(sp, text) >= 0);
        sp.setSelection(position(sp, text));
        // Selecting can send requests that reload dependent spinners. The test idles, waits for
        // those replies, then checks that the choice survived the reload.
        idleFor(100);
        idleUntil(() -> pending.get() == 0);
        assertEquals(text, sp.getSelectedItem());
    }

    static int position(Spinner sp, String text) {
        // With no adapter yet, the loop does not run and the method returns -1, so polling goes on
        // instead of failing.
        for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
            if (sp.getAdapter().getItem(i).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void smartRemindersListTheUsersRemindersNarrowAndAddOne() {
        HomeActivity home = signIn();
        View screen = drawer(home, R.id.nav_smart_reminders);
        List<List<String>> shown = rows(screen);
        // User 101 has four reminders. Row 0 is the PUC one that expired three days ago, so its
        // days-left value is -3.
        assertEquals(4, shown.size());
        assertEquals(List.of("PUC", "Vehicle", "MH12AB1234", "Expiry date", Db.fmtDay(Db.addDays(Db.today(), -3)), "Days left", "-3", "PUC certificate"), shown.get(0));
        assertTrue(shown.get(3).containsAll(List.of("Insurance", "MH12AB1234", "25")));
        assertTrue(shown.get(2).containsAll(List.of("Office rent", "Other", "12")));

        // "insur" leaves only the Insurance row. An empty query brings back all four rows.
        search((SearchView) screen.findViewById(R.id.search_view), "insur");
        idleUntil(() -> list(screen).getChildCount() == 1);
        assertTrue(rows(screen).get(0).contains("Insurance"));
        search((SearchView) screen.findViewById(R.id.search_view), "");
        idleUntil(() -> list(screen).getChildCount() == 4);

        screen.findViewById(R.id.fabAddReminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spinners are filled in this order, and each choose waits for the replies its
        // selection may trigger before the next one starts.
        choose(dialog, R.id.spReminder, "Vehicle");
        choose(dialog, R.id.spReminderAbout, "Permit");
        choose(dialog, R.id.spVehicle, "MH14EF9012");
        dialog.findViewById(R.id.edExpDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The expiry date is set 60 days ahead. Calendar.MONTH is zero-based, like the month that
        // updateDate takes.
        Calendar in60 = Calendar.getInstance();
        in60.setTime(Db.addDays(Db.today(), 60));
        picker.updateDate(in60.get(Calendar.YEAR), in60.get(Calendar.MONTH), in60.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        // The dialog field shows dd-MM-yyyy, while the list row uses Db.fmtDay for the same date.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(in60.getTime()),
                ((EditText) dialog.findViewById(R.id.edExpDate)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edRemarks)).setText("State permit");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.reminder_added));
        assertFalse(dialog.isShowing());
        idleUntil(() -> list(screen).getChildCount() == 5);
        // The new reminder is shown as the fifth row, with 60 days left.
        assertEquals(List.of("Permit", "Vehicle", "MH14EF9012", "Expiry date", Db.fmtDay(in60.getTime()), "Days left", "60", "State permit"), rows(screen).get(4));
        JSONObject stored = StubServer.db().find("Reminders", "Remarks", "State permit");
        assertEquals("101", stored.optString("UserID"));
        // The stored row belongs to user 101 and refers to 13, the reference stored for the chosen
        // vehicle MH14EF9012.
        assertEquals("13", stored.optString("RefID"));
    }

    @Test
    public void aFailedReminderTypeLoadHidesTheProgressAndSaysSo() {
        View screen = drawer(signIn(), R.id.nav_smart_reminders);
        // The URL is switched after the list has loaded, so only the reminder-type request made by
        // the add button fails.
        Utils.url = SERVER_DOWN;
        screen.findViewById(R.id.fabAddReminder).performClick();
        // The progress bar is visible right after the tap, and the test waits until the failure
        // hides it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.simpleProgressBar).getVisibility());
        idleUntil(() -> screen.findViewById(R.id.simpleProgressBar).getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.showedToast(string(R.string.request_failed)));
    }

    @Test
    public void aVehiclesRemindersAreListedAndOneIsDeletedAfterConfirming() {
        HomeActivity home = signIn();
        RecyclerView vehicles = vehicleList(home);
        View car = null;
        // Picks the Swift Dzire row from the rows laid out in the vehicle list.
        for (View row : TrackingLiveHistoryTest.laidOut(vehicles)) {
            if (texts(row).contains("Swift Dzire")) {
                car = row;
            }
        }
        assertEquals(View.VISIBLE, car.findViewById(R.id.imgSmartReminder).getVisibility());
        car.findViewById(R.id.imgSmartReminder).performClick();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VehicleReminderFragment);
        View screen = shown(home);
        // The vehicle's own list shows only its two reminders, without a vehicle column, and each
        // row has a Delete action.
        assertEquals(List.of(List.of("PUC", "Expiry date", Db.fmtDay(Db.addDays(Db.today(), -3)), "Days left", "-3", "PUC certificate", "Delete"),
                List.of("Insurance", "Expiry date", Db.fmtDay(Db.addDays(Db.today(), 25)), "Days left", "25", "Renew with the same insurer", "Delete")),
                rows(screen));

        row(screen, "PUC").findViewById(R.id.tvDeleteReminder).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed a new screen replaces the old one, so the test waits until
        // shown(home) returns a different view.
        idleUntil(() -> shown(home) != screen);
        assertEquals(1, rows(shown(home)).size());
        assertTrue(rows(shown(home)).get(0).contains("Insurance"));
        // Reminder 2 (the PUC row) must be gone from the stub, and the count the stub computes for
        // vehicle 11 drops to 1.
        assertNull(StubServer.db().find("Reminders", "ID", "2"));
        JSONObject user = StubServer.db().find("Users", "UserID", "101");
        assertEquals("1", stubserver.VehicleEndpoints.vehicleRow(StubServer.db(), user, StubServer.db().find("Vehicles", "VehicleID", "11")).optString("ReminderCount"));
    }

    @Test
    public void aReminderNeedsWhatItIsForAndAVehicleWithoutRemindersHasAnEmptyList() {
        // With no drivers stored, the driver spinner has no entry to pick, so submitting must give
        // "Please select driver" and keep the dialog open.
        StubServer.db().table("Drivers").clear();
        HomeActivity home = signIn();
        View screen = drawer(home, R.id.nav_smart_reminders);
        screen.findViewById(R.id.fabAddReminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        choose(dialog, R.id.spReminder, "Driver");
        // Choosing "Driver" shows the driver spinner and hides the vehicle spinner. Choosing
        // "Other" later hides the driver spinner again.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spDriver).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.spVehicle).getVisibility());
        choose(dialog, R.id.spReminderAbout, "Driving licence");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please select driver");
        assertTrue(dialog.isShowing());

        choose(dialog, R.id.spReminder, "Other");
        assertEquals(View.GONE, dialog.findViewById(R.id.spDriver).getVisibility());
        choose(dialog, R.id.spReminderAbout, "Road tax");
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitForToast(string(R.string.reminder_added));
        idleUntil(() -> list(screen).getChildCount() == 5);
        // No date was picked, so the new row shows today's date and 0 days left.
        assertTrue(rows(screen).toString(), texts(row(screen, "Road tax")).containsAll(List.of("Other", Db.fmtDay(Db.today()), "0")));
        // The stored row is found by its RemindAbout value "8", and a reminder of type Other has
        // RefID "0".
        assertEquals("0", StubServer.db().find("Reminders", "RemindAbout", "8").optString("RefID"));

        // A vehicle without reminders, opened from the vehicle list's sheet, has an empty list; Back returns to the list
        drawer(home, R.id.nav_vehicle_list);
        // Vehicle 12 is opened from the vehicle list's sheet and has no reminders, so its list
        // adapter holds no items. Back must return to AllDeviceFragment.
        TrackingLiveHistoryTest.openFromSheet(home, "12", R.id.ll_reminder);
        assertEquals(0, list(shown(home)).getAdapter().getItemCount());
        home.onBackPressed();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllDeviceFragment);
    }
}
