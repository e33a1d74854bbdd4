/*
 * Handles Firebase Cloud Messaging callbacks. When a new registration token arrives, it is saved
 * through PrefManager. When a message carries a notification payload, its title and body go to
 * sendNotification, which opens NotificationAlertActivity with them as extras. A data payload is
 * only logged.
 */
package in.seldafen.gpstrackingwale.FCM;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.seldafen.gpstrackingwale.activities.NotificationAlertActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Hold the title and body of the most recent notification message, and are overwritten by each
     * one.
     */
    String title = "", body = "", activity_name = "";

    private PrefManager prefManager;

    @Override
    public void onNewToken(String s) {
        // prefManager is only created inside the token callback, so onMessageReceived does not
        // depend on it.
        prefManager = new PrefManager(this);
        super.onNewToken(s);
        Log.d("NEW_TOKEN", s);
        prefManager.setDeviceID(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("checkdata","MessageReceive.....!!");

        // A data payload is only logged here and is not passed on anywhere.
        if (remoteMessage.getData() != null) {
            Log.d("checkdata","MessageReceive.....!! getData");

        }

        if (remoteMessage.getNotification() != null) {
            Log.d("checkdata","MessageReceive.....!! getNotification");

            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();

            sendNotification(title, body);
        }
    }

    private void sendNotification(String title, String body) {

        Intent in = new Intent(this, NotificationAlertActivity.class);
        // NEW_TASK is required because the activity is started from the service's application
        // context, not from an activity.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("Title",title);
        in.putExtra("Body",body);
        getApplicationContext().startActivity(in);
    }
}
