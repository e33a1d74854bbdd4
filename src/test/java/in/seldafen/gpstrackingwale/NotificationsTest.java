/*
 * Exercises the alert screens against the stub server: the Notifications list with its vehicle and
 * kind spinners and date range, the details screen with its map, the push-message service and
 * alert dialog, the alert tone, and a failed load. The helpers open the list from the drawer and
 * wait until the list and both spinners have adapters. They read every row through the adapter,
 * and they pick a spinner entry and then idle so the reload can land. Some tests change server
 * handlers or preferences; the last one restores the notification handlers in a finally block.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import in.seldafen.gpstrackingwale.FCM.MyFirebaseMessagingService;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.NotificationAlertActivity;
import in.seldafen.gpstrackingwale.activities.NotificationDetailsActivity;
import in.seldafen.gpstrackingwale.fragments.NotificationFragment;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.NotificationEndpoints;
import stubserver.Replies;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestBase {

    /** Opens Notifications from the drawer and waits for the first list. */
    private static NotificationFragment openNotifications(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
        NotificationFragment fragment = (NotificationFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // All three adapters must be set before the first list counts as shown. The extra 300 ms
        // lets replies that arrive after that be handled before the test reads rows.
        idleUntil(() -> list(fragment).getAdapter() != null && spinner(fragment, R.id.spNotificationType).getAdapter() != null
                && spinner(fragment, R.id.spDevice).getAdapter() != null);
        idleFor(300);
        return fragment;
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.left_drawer);
    }

    private static Spinner spinner(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** "title | text" of every row the list shows. */
    private static List<String> rows(Fragment f) {
        ListView lv = list(f);
        List<String> out = new ArrayList<>();
        // Each row view is built from the adapter instead of read from the screen, so off-screen
        // rows count too; a missing adapter also yields an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tvNotificationTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvNotification)).getText());
        }
        return out;
    }

    /** Picks the spinner entry with this label and waits for the list to reload. */
    private static void choose(Fragment f, int spinnerId, String label) {
        Spinner sp = spinner(f, spinnerId);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            // Entries are matched on toString, so the label given must equal it exactly.
            if (sp.getAdapter().getItem(i).toString().equals(label)) {
                sp.setSelection(i);
                // Selecting an entry fires the reload. A fixed wait is used because the new list
                // may keep its size or be empty, leaving no condition to wait on.
                idleFor(500);
                return;
            }
        }
        // A missing label fails the test instead of silently keeping the old selection.
        throw new AssertionError("no " + label + " in the spinner");
    }

    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Dates are written as dd-MM-yyyy with Locale.US, so the digits stay ASCII whatever the
        // default locale; days=-3 gives the date three days back.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    @Test
    public void alertHistoryOpensOnTodaysAlertsAndNarrowsByVehicleKindAndDates() {
        NotificationFragment f = openNotifications(signIn());
        // The opening list holds today's alerts for every vehicle, in the order the server sends
        // them.
        assertEquals(List.of("OVER SPEED ALERT | MH12AB1234 crossed 80 km/h near Deccan",
                "IGNITION ON ALERT | Ignition of MH12AB1234 turned on at Kothrud",
                "IGNITION OFF ALERT | Ignition of MH12CD5678 turned off at Katraj",
                "GEOFENCE EXIT ALERT | MH14EF9012 left the fence Hadapsar Depot"), rows(f));

        // Picking a vehicle narrows the list to its two alerts, and then adding the kind keeps
        // only its ignition alert.
        choose(f, R.id.spDevice, "Swift Dzire");
        assertEquals(2, rows(f).size());
        choose(f, R.id.spNotificationType, "Ignition");
        assertEquals(List.of("IGNITION ON ALERT | Ignition of MH12AB1234 turned on at Kothrud"), rows(f));

        ((TextView) f.getView().findViewById(R.id.edFromDate)).setText(daysFromToday(-3));
        f.getView().findViewById(R.id.btnShow).performClick();
        // Show reloads through the server, so the test waits for the second row instead of a fixed
        // time.
        idleUntil(() -> rows(f).size() == 2);
        assertEquals("IGNITION OFF ALERT | Ignition of MH12AB1234 turned off at Kothrud", rows(f).get(1));
    }

    @Test
    public void aRangeOverSevenDaysIsRefusedAndAnEmptyRangeShowsNoRow() {
        NotificationFragment f = openNotifications(signIn());
        ((TextView) f.getView().findViewById(R.id.edFromDate)).setText(daysFromToday(-8));
        f.getView().findViewById(R.id.btnShow).performClick();
        // A start date eight days back is refused with a toast, and no rows are shown.
        waitForToast("Please select date range in 7 days.");
        assertEquals(List.of(), rows(f));

        // Ten days ago to a week ago: only the Activa's old over-speed alert
        ((TextView) f.getView().findViewById(R.id.edFromDate)).setText(daysFromToday(-10));
        ((TextView) f.getView().findViewById(R.id.edToDate)).setText(daysFromToday(-4));
        f.getView().findViewById(R.id.btnShow).performClick();
        idleUntil(() -> rows(f).size() == 1);
        assertEquals("OVER SPEED ALERT | MH12CD5678 crossed 60 km/h near Swargate", rows(f).get(0));

        // Narrowing that range to the Power kind leaves nothing, which checks the empty case after
        // a non-empty one.
        choose(f, R.id.spNotificationType, "Power");
        assertEquals(List.of(), rows(f));
    }

    @Test
    public void tappingAnAlertShowsItOnTheMap() {
        HomeActivity home = signIn();
        NotificationFragment f = openNotifications(home);
        ListView lv = list(f);
        // performItemClick runs the list's click listener with the row view from the adapter, as a
        // tap would.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        NotificationDetailsActivity details = next(home, NotificationDetailsActivity.class);
        assertEquals("OVER SPEED ALERT", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("VehicleNo: MH12AB1234", ((TextView) details.findViewById(R.id.tvVehicleNo)).getText().toString());
        assertEquals("Message: MH12AB1234 crossed 80 km/h near Deccan", ((TextView) details.findViewById(R.id.tvBody)).getText().toString());
        // The first row is notification 2 in the seed data, so its stored Date must appear
        // unchanged after the Date: prefix.
        String date = StubServer.db().find("Notifications", "ID", "2").optString("Date");
        assertEquals("Date: " + date, ((TextView) details.findViewById(R.id.tvDate)).getText().toString());

        SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map);
        // The marker is placed once the map loads, so the test waits for it before checking its
        // title and position.
        idleUntil(() -> !map.getMap().getMarkers().isEmpty());
        Marker marker = map.getMap().getMarkers().get(0);
        assertEquals("OVER SPEED ALERT", marker.getTitle());
        assertEquals(18.5167, marker.getPosition().latitude, 1e-4);
        assertEquals(73.8415, marker.getPosition().longitude, 1e-4);
    }

    @Test
    public void theMapTypeButtonWaitsForTheMap() {
        // The intent carries the extras the details screen reads, all as strings, so the screen
        // opens directly without the list.
        Intent intent = new Intent(app(), NotificationDetailsActivity.class).putExtra("latitude", "18.5167").putExtra("longitude", "73.8415")
                .putExtra("VehicleNo", "MH12AB1234").putExtra("title", "OVER SPEED ALERT").putExtra("body", "Over speed").putExtra("date", "today");
        // Only create() is run, and the button is clicked at once, before the map can have loaded.
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).create().get();
        click(details, R.id.btnMapType);
        SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map);
        idleUntil(() -> !map.getMap().getMarkers().isEmpty());
        // If the early click had taken effect, this second toggle would go back to normal; hybrid
        // shows that only this click counted.
        click(details, R.id.btnMapType);
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID, map.getMap().getMapType());
    }

    @Test
    public void aPushedMessageOpensTheAlertDialogAndANewTokenIsSentAtLogin() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token is sent to the server at the next sign-in, which the end of the test checks.
        service.onNewToken("fcm-token-42");
        Bundle data = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part with this title and body,
        // which the service turns into the alert screen.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "OVER SPEED ALERT");
        data.putString("gcm.n.body", "MH12AB1234 crossed 80 km/h");
        service.onMessageReceived(new RemoteMessage(data));

        // A service has no activity of its own, so the started alert activity is read from the
        // application's shadow.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationAlertActivity.class.getName(), intent.getComponent().getClassName());
        NotificationAlertActivity alert = Robolectric.buildActivity(NotificationAlertActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OVER SPEED ALERT", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("MH12AB1234 crossed 80 km/h", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button must finish the alert activity once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());

        // A data-only message opens nothing
        Bundle dataOnly = new Bundle();
        dataOnly.putString("Title", "x");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // getNextStartedActivity already consumed the earlier intent, so null here means the
        // data-only message started nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        signIn();
        // Signing in sends the saved token, which the server stores as FCMID on user 101.
        assertEquals("fcm-token-42", StubServer.db().find("Users", "UserID", "101").optString("FCMID"));
    }

    @Test
    public void theAlertSoundPlaysTheBundledToneOnlyWhenEnabled() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, and each source reports a 500 ms length so the
        // player can be prepared and started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Ring and notification volumes are set to 5, so neither stream is muted while the sound
        // is tried.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        PrefManager prefs = new PrefManager(app());
        // With the tone set to Default, the expected source is the bundled alert_sound resource.
        prefs.setNotificationSoundUri("Default");

        prefs.setSoundenable("False");
        // The broadcast uses the action that FCM delivers messages with; whatever the app has
        // registered for that action decides on the sound.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        // With sound disabled, no player may be created at all.
        assertEquals(List.of(), players);

        prefs.setSoundenable("True");
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app(), Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.alert_sound)),
                shadowOf(players.get(0)).getDataSource());
        // The player must also have been started, not just created.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aFailedLoadHidesTheProgressAndSaysSo() {
        HomeActivity home = signIn();
        // Waiting for Home's vehicle list lets its own load finish against the working server
        // first, so only the notifications requests fail.
        vehicleList(home);
        Utils.url = SERVER_DOWN;
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        assertFailureShown(home, NotificationFragment.class);
    }

    @Test
    public void aVehicleOrAlertMissingAKeyIsLeftOutWhole() {
        // start returns the running server, so its handlers can be replaced for this test alone.
        StubServer server = StubServer.start();
        // The first vehicle has no DeviceName, and the first alert lacks NotificationType and
        // coordinates; each is expected to be dropped whole rather than shown with gaps.
        server.on("VehicleSelectSpinner", c -> Replies.ok(List.of(Replies.row("ID", "11", "DeviceID", "358000000000011"),
                Replies.row("ID", "12", "DeviceID", "358000000000012", "DeviceName", "Activa"))));
        server.on("VehicleNotificationList", c -> Replies.ok(List.of(
                Replies.row("ID", "1", "Date", "d", "NotificationTitle", "A", "Notification", "a", "VehicleName", "Activa", "VehicleNo", "MH12CD5678"),
                Replies.row("ID", "2", "Date", "d", "NotificationTitle", "B", "Notification", "b", "VehicleName", "Activa", "VehicleNo", "MH12CD5678",
                        "NotificationType", "Ignition", "latitude", "18.5", "longitude", "73.8"))));
        try {
            NotificationFragment f = openNotifications(signIn());
            // Only alert B, which has every key, must appear.
            assertEquals(List.of("B | b"), rows(f));
            choose(f, R.id.spDevice, "Activa");
            // Choosing Activa must store its DeviceID in the static SelectedDeviceID.
            assertEquals("358000000000012", NotificationFragment.SelectedDeviceID);
        } finally {
            // The finally block re-registers the NotificationEndpoints handlers over the
            // overrides, even when an assertion fails.
            NotificationEndpoints.register(server);
        }
    }
}
