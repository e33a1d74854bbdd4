/*
 * Holds the views of one row in the all-devices list and routes its taps. A tap on the row goes to
 * the RecyclerViewClickListener with the row's adapter position. A tap on the smart reminder icon
 * stores the row's vehicle ID in AllDeviceFragment.VehicleID and swaps VehicleReminderFragment
 * into the activity's content frame. The static fields are shared by every holder and by any code
 * that reads them, so the last write wins.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.VehicleReminderFragment;

public class AllDeviceCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView tvID;
    public TextView tvDeviceID;
    public TextView tvDeviceName;
    public TextView tvDeviceDate;
    public TextView tvDeviceLat;
    public TextView tvDeviceLong;
    public TextView tvDeviceSpeed;
    public TextView tvIgnition;
    public TextView tvMainPower;
    public TextView tvAddress;
    public TextView tvSince;
    public TextView tvDeviceStatus;
    public TextView tvVehicleID;
    public LinearLayout imgStatus1,imgStatus2;
    public TextView imgStatus3,imgStatus4;
    public TextView tvVehicleIcon;
    public ImageView tvVIcon;
    public ImageView imgSmartReminder;

    public TextView tvACData,tvDoorData,tvFuelData;

    public TextView tvAC,tvFual,tvDoor;
    public TextView tvTodayRun,tvOdometer,tvParkedTime,tvIdleTime,tvRunTime,tvOffline,tvValidity,lblValidity,tvReminderValidity,lblExtraValidity;

    /**
     * Static, so one value serves all rows at once; writing it from one holder replaces what
     * another holder wrote.
     */
    public static double lat;
    public static double log;
    public static String Speed;
    public static String DeviceName;
    /**
     * Host activity, taken from the item view's context in the constructor.
     */
    Activity activity;
    public static String Address;
    public static String Since;
    public static String address;

    public Button btnSpeed;
    public ImageView imageView;
    public TextView tvCustomMarkerImage;

    private RecyclerViewClickListener mListener;
    /**
     * Looks up every child view once so binding code can set them without repeated findViewById
     * calls; the item layout must contain each id, or that field stays null.
     */
    public AllDeviceCustomViewHolder(View itemView, RecyclerViewClickListener listener) {

        super(itemView);

        mListener=listener;
        itemView.setOnClickListener(this);

        // The cast requires the item view to be inflated with an Activity context; any other
        // context throws ClassCastException here.
        activity = (Activity)itemView.getContext();
        tvID = (TextView) itemView.findViewById(R.id.tvID);
        tvDeviceID = (TextView) itemView.findViewById(R.id.tvDeviceID);
        tvDeviceName = (TextView) itemView.findViewById(R.id.tvDeviceName);
        tvDeviceDate = (TextView) itemView.findViewById(R.id.tvDeviceDate);
        tvDeviceLat = (TextView) itemView.findViewById(R.id.tvDeviceLat);
        tvDeviceLong = (TextView) itemView.findViewById(R.id.tvDeviceLong);
        tvDeviceSpeed = (TextView) itemView.findViewById(R.id.tvDeviceSpeed);
        tvIgnition = (TextView) itemView.findViewById(R.id.tvIgnition);
        tvMainPower = (TextView) itemView.findViewById(R.id.tvMainPower);
        tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
        tvSince = (TextView) itemView.findViewById(R.id.tvSince);
        tvDeviceStatus = (TextView) itemView.findViewById(R.id.tvDeviceStatus);
        tvVehicleID = (TextView) itemView.findViewById(R.id.tvVehicleID);
        imgStatus1 = (LinearLayout) itemView.findViewById(R.id.imgStatus1);
        imgStatus2 = (LinearLayout) itemView.findViewById(R.id.imgStatus2);
        imgStatus3 = (TextView) itemView.findViewById(R.id.imgStatus3);
        imgStatus4 = (TextView) itemView.findViewById(R.id.imgStatus4);
        tvVehicleIcon = (TextView) itemView.findViewById(R.id.tvVehicleIcon);
        tvVIcon = (ImageView) itemView.findViewById(R.id.tvVIcon);
        imgSmartReminder =(ImageView)itemView.findViewById(R.id.imgSmartReminder);

        tvACData = (TextView) itemView.findViewById(R.id.tvACData);
        tvDoorData = (TextView) itemView.findViewById(R.id.tvDoorData);
        tvFuelData = (TextView) itemView.findViewById(R.id.tvFuelData);
        tvAC = (TextView) itemView.findViewById(R.id.tvAC);
        tvFual = (TextView) itemView.findViewById(R.id.tvFual);
        tvDoor = (TextView) itemView.findViewById(R.id.tvDoor);
        // From here several fields use names that differ from their layout ids, such as tvTodayRun
        // reading R.id.tvTodayKm and tvOffline reading R.id.tvOfflineTime.
        tvTodayRun = (TextView) itemView.findViewById(R.id.tvTodayKm);
        tvOdometer = (TextView) itemView.findViewById(R.id.tvOdom);
        tvParkedTime = (TextView) itemView.findViewById(R.id.tvParkedTime);
        tvIdleTime = (TextView) itemView.findViewById(R.id.tvIdleTime);
        tvRunTime = (TextView) itemView.findViewById(R.id.tvRunningTime);
        tvOffline = (TextView) itemView.findViewById(R.id.tvOfflineTime);
        tvValidity = (TextView) itemView.findViewById(R.id.tvValidity);
        lblValidity = (TextView) itemView.findViewById(R.id.lblValidity);
        tvReminderValidity = (TextView) itemView.findViewById(R.id.tvReminderValidity);
        lblExtraValidity = (TextView) itemView.findViewById(R.id.lblExtraValidity);

        btnSpeed =(Button) itemView.findViewById(R.id.btnSpeed);
        // Runs when the holder is created, so it captures whatever text the layout holds before
        // any row is bound; each new holder overwrites this static value.
        DeviceName = (((TextView) itemView.findViewById(R.id.tvDeviceName)).getText()).toString();

        tvCustomMarkerImage = (TextView) itemView.findViewById(R.id.tvCustomMarkerImage);

        imgSmartReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes the vehicle ID currently shown in this row through the static field,
                // so that value is set before the reminder fragment is created and shown.
                AllDeviceFragment.VehicleID =(tvVehicleID.getText().toString());
                AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
                VehicleReminderFragment myFragment = new VehicleReminderFragment();
                // replace removes whatever fragment is in content_frame, and addToBackStack(null)
                // lets the back button return to the previous screen.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFragment).addToBackStack(null).commit();
            }
        });
    }
    /**
     * getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is being removed or the
     * list has pending updates, and that value is passed on unchanged.
     */
    @Override
    public void onClick(View v) {
        mListener.onClick( v,getAdapterPosition());
    }

}
