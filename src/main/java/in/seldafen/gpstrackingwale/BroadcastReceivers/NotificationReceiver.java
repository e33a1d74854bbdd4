/*
 * Plays an alert tone when its broadcast arrives, if the saved preferences allow sound. onReceive
 * reads PrefManager on each broadcast and picks either the user's chosen sound URI or the sound
 * bundled in res/raw. playNotificationSound instead opens NotificationAlertActivity in a new task.
 */
package in.seldafen.gpstrackingwale.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.NotificationAlertActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;

public class NotificationReceiver extends BroadcastReceiver {
    PrefManager prefManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("checkdata","MessageReceive...Broadcast.....!!");
        prefManager = new PrefManager(context);
        // Sound plays only when the stored flag is exactly the string "True"; any other value,
        // including "true", stays silent.
        if(prefManager.getSoundenable().equals("True")){
            // An empty URI or the marker "Default" both fall back to the bundled alert sound
            // below.
            if(!prefManager.getNotificationSoundUri().equals("") && !prefManager.getNotificationSoundUri().equals("Default")){
                Uri notification = Uri.parse(prefManager.getNotificationSoundUri());
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }else{
                // Bundled default alert sound resource
                Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert_sound);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }
        }
    }

    public void playNotificationSound(Context context, Intent intent) {
        try {
            Intent i = new Intent(context, NotificationAlertActivity.class);
            // Starting an activity from a non-activity Context, such as the one a receiver gets,
            // requires this flag.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
