/*
 * Feeds a ListView of alert notifications from seven parallel ArrayLists supplied by the caller,
 * where the same index in every list describes one notification. The row count comes from the type
 * list, and getView reads index i from each list, fills seven text views in a reused or newly
 * inflated row, and picks an icon by exact match on the title text. The lists and the inflater are
 * static, so constructing another adapter replaces what every existing instance reads.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;

public class NotificationBaseAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * Kept by reference, not copied. Each list must have at least NotificationType.size() entries,
     * or getView throws IndexOutOfBoundsException for the higher rows. Elements are shown through
     * toString, so a null element makes that row's bind throw.
     */
    private static ArrayList ID, Date, NotificationTitle, Notification,VehicleName,VehicleNo,NotificationType;

    public NotificationBaseAdapter(Activity act, ArrayList id, ArrayList date, ArrayList notificationtitle, ArrayList notification,ArrayList vehiclename, ArrayList vehicleno, ArrayList notificationtype){
        activity = act;
        ID = id;
        Date = date;
        NotificationTitle = notificationtitle;
        Notification = notification;
        VehicleName = vehiclename;
        VehicleNo = vehicleno;
        NotificationType = notificationtype;
        // Taken from the Activity passed in; getView inflates through this static inflater, so it
        // must be set before the list asks for any row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The type list alone sets the row count. For example, five types but only four dates
        // makes the fifth row fail when its date is read.
        return NotificationType.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than notification data, so getItem yields an Integer
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        // A recycled row is reused as it is. Every text field and the icon below are set again on
        // each call, so nothing from the row's previous item remains.
        if(vi == null){
            vi = inflater.inflate(R.layout.fragment_notification_row_item, null);
        }
        TextView tvNID = (TextView) vi.findViewById(R.id.tvNID);
        tvNID.setText(ID.get(i).toString());

        TextView tvNDate = (TextView) vi.findViewById(R.id.tvNDate);
        tvNDate.setText(Date.get(i).toString());

        TextView tvTitle = (TextView) vi.findViewById(R.id.tvNotificationTitle);
        // Kept as a String because the icon choice below compares against it.
        String notificationTitle=NotificationTitle.get(i).toString();
        tvTitle.setText(notificationTitle);

        TextView tvNotification = (TextView) vi.findViewById(R.id.tvNotification);
        tvNotification.setText(Notification.get(i).toString());

        TextView tvVehicleName = (TextView) vi.findViewById(R.id.tvVehicleName);
        tvVehicleName.setText(VehicleName.get(i).toString());

        TextView tvVehicleNo = (TextView) vi.findViewById(R.id.tvVehicleNo);
        tvVehicleNo.setText(VehicleNo.get(i).toString());

        TextView tvNotificationType = (TextView) vi.findViewById(R.id.tvNotificationType);
        tvNotificationType.setText(NotificationType.get(i).toString());

        imageView3=(ImageView)vi.findViewById(R.id.imageView3);
        // Exact, case-sensitive equals on the title chooses the icon. For example, "SHARP BRAKE
        // ALERT" and "HARSH BREAKING ALERT" both give harsh_break, while "Sharp Brake Alert" falls
        // through to the final else. Several listed titles map to the same generic notification
        // drawable as an unlisted title.
        if (notificationTitle.equals("IGNITION OFF ALERT")){
            imageView3.setImageResource(R.drawable.notification_ign_off);
        }else if(notificationTitle.equals("IGNITION ON ALERT")){
            imageView3.setImageResource(R.drawable.notification_ign_on);
        }else if(notificationTitle.equals("OVER SPEED ALERT")){
            imageView3.setImageResource(R.drawable.overspeed);
        }else if(notificationTitle.equals("POWER OFF ALERT") || notificationTitle.equals("SHUTDOWN ALERT") || notificationTitle.equals("POWER LOW-OFF ALERT") ){
            imageView3.setImageResource(R.drawable.power_off_img);
        }else if(notificationTitle.equals("GEOFENCE ENTER ALERT")){
            imageView3.setImageResource(R.drawable.fence_enter);
        }else if(notificationTitle.equals("GEOFENCE EXIT ALERT")){
            imageView3.setImageResource(R.drawable.fence_exit);
        }else if(notificationTitle.equals("SHARP ACCELERATE ALERT")|| notificationTitle.equals("HARSH ACCELERATION ALERT")){
            imageView3.setImageResource(R.drawable.harsh_accleration);
        }else if(notificationTitle.equals("TAMPER ALERT")){
            imageView3.setImageResource(R.drawable.tamper_alert);
        }else if(notificationTitle.equals("ANTI - THEFT ALERT")){
            imageView3.setImageResource(R.drawable.anti_theft);
        }else if(notificationTitle.equals("VIBRATION ALERT")){
            imageView3.setImageResource(R.drawable.ic_vibration);
        }else if(notificationTitle.equals("LOW BATTERY ALERT") || notificationTitle.equals("LOW BATTERY PROTECTION ALERT")){
            imageView3.setImageResource(R.drawable.ic_low_battery);
        }else if(notificationTitle.equals("POWER CONNECTED ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        } else if (notificationTitle.equals("HARSH BREAKING ALERT") || notificationTitle.equals("SHARP BRAKE ALERT")) {
            imageView3.setImageResource(R.drawable.harsh_break);
        }else if (notificationTitle.equals("RASH TURNING ALERT") || notificationTitle.equals("SHARP LEFTTURN ALERT")){
            imageView3.setImageResource(R.drawable.sharp_left_turn);
        } else if(notificationTitle.equals("EMERGENCY ALERT")){
            imageView3.setImageResource(R.drawable.ic_emergency);
        }else if(notificationTitle.equals("OVER SPEED ENDED ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("ENTER GPSDEADZONE ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("EXIT GPSDEADZONE ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("SIM CHANGE ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("DISASSEMBLE ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("PULL OUT ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("MOVING ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("AIRPLANE MODE ALERT")){
            imageView3.setImageResource(R.drawable.ic_airplanemode);
        }else if(notificationTitle.equals("DOOR ALERT")){
            imageView3.setImageResource(R.drawable.port_door_offline);
        }else if(notificationTitle.equals("SHARP CRASH ALERT")){
            imageView3.setImageResource(R.drawable.notification);
        }else if(notificationTitle.equals("SHARP RIGHTTURN ALERT")){
            imageView3.setImageResource(R.drawable.sharp_turn);
        }else{
            imageView3.setImageResource(R.drawable.notification);
        }

       return vi;
    }

    /**
     * Holds the icon view of the row bound most recently; each getView call overwrites it.
     */
    ImageView imageView3;
}
