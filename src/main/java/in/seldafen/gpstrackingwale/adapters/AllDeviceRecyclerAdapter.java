/*
 * Binds the device list to vehicle rows and lets the list be searched by device name. The server's
 * values are written into the row's text views, and the icon and port branches then read those
 * texts back to choose drawables. The status text picks a colour set, the AC, fuel and door values
 * pick port icons, the reminder count controls a blinking icon, and the validity days decide
 * whether a warning shows. listItems holds the full list and filterList holds the rows shown;
 * filter rebuilds filterList on a worker thread and swaps it in on the UI thread, and positions in
 * getItem and onBindViewHolder refer to filterList.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.AllDeviceBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.AllDeviceCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class AllDeviceRecyclerAdapter extends RecyclerView.Adapter<AllDeviceCustomViewHolder> {

    private List<AllDeviceBAL> listItems;
    private List<AllDeviceBAL> filterList;
    private Context mContext;
    private RecyclerViewClickListener mListener;
    public static double lat, log;
    String address = "";
    /**
     * Holds the blink animation last loaded for a row with reminders; the default status branch
     * reuses it for the speed text, where it is null until such a row has been bound.
     */
    Animation animBlink;
    
    /**
     * Copies the items into filterList so that filtering can clear and refill it while listItems
     * keeps every item.
     */
    public AllDeviceRecyclerAdapter(Context context, List<AllDeviceBAL> itemList, RecyclerViewClickListener listener) {
        this.listItems = itemList;
        this.mContext = context;
        this.mListener = listener;
        filterList = new ArrayList<AllDeviceBAL>();
        filterList.addAll(listItems);
    }

    @Override
    public AllDeviceCustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row layout's own layout params are not applied from a
        // parent.
        final View vehicleListView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.fragment_all_device_vehicle_row, null);
        AllDeviceCustomViewHolder allDeviceCustomViewHolder = new AllDeviceCustomViewHolder(vehicleListView, mListener);
        return allDeviceCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(final AllDeviceCustomViewHolder allDeviceCustomViewHolder, final int i) {

        // Position i indexes the filtered list, not the full one.
        AllDeviceBAL allDeviceBAL = filterList.get(i);

        allDeviceCustomViewHolder.tvID.setText(allDeviceBAL.id);
        allDeviceCustomViewHolder.tvDeviceID.setText(allDeviceBAL.deviceid);
        allDeviceCustomViewHolder.tvDeviceName.setText(allDeviceBAL.devicename);
        allDeviceCustomViewHolder.tvDeviceDate.setText(allDeviceBAL.date);
        allDeviceCustomViewHolder.tvDeviceSpeed.setText(allDeviceBAL.speed);
        allDeviceCustomViewHolder.tvSince.setText(allDeviceBAL.ideal);
        allDeviceCustomViewHolder.tvDeviceStatus.setText(allDeviceBAL.devicestatus);

        // Values written into the views here are read back below to choose icons, so the branches
        // depend on these texts being set first.
        allDeviceCustomViewHolder.tvVehicleID.setText(allDeviceBAL.vehicleid);
        allDeviceCustomViewHolder.tvVehicleIcon.setText(allDeviceBAL.vehicleicon);
        allDeviceCustomViewHolder.tvACData.setText(allDeviceBAL.ac);
        allDeviceCustomViewHolder.tvDoorData.setText(allDeviceBAL.door);
        allDeviceCustomViewHolder.tvFuelData.setText(allDeviceBAL.fuel);
        allDeviceCustomViewHolder.tvTodayRun.setText(allDeviceBAL.TodayRun);
        allDeviceCustomViewHolder.tvOdometer.setText(allDeviceBAL.Odometer);
        allDeviceCustomViewHolder.tvRunTime.setText(allDeviceBAL.RunTime);
        allDeviceCustomViewHolder.tvIdleTime.setText(allDeviceBAL.IdleTime);
        allDeviceCustomViewHolder.tvParkedTime.setText(allDeviceBAL.ParkedTime);
        allDeviceCustomViewHolder.tvOffline.setText(allDeviceBAL.OffLineTime);
        allDeviceCustomViewHolder.tvValidity.setText(allDeviceBAL.validity);
        allDeviceCustomViewHolder.lblValidity.setText(allDeviceBAL.validity);
        allDeviceCustomViewHolder.lblExtraValidity.setText(allDeviceBAL.ExtraValidity);
        allDeviceCustomViewHolder.tvReminderValidity.setText(allDeviceBAL.remindercount);
        allDeviceCustomViewHolder.tvCustomMarkerImage.setText(allDeviceBAL.customemarkerimage);


        // remindercount must be whole-number text; any value above zero shows the reminder icon
        // and makes it blink.
        if(Integer.parseInt(allDeviceBAL.remindercount) > 0){
            allDeviceCustomViewHolder.imgSmartReminder.setVisibility(View.VISIBLE);
            animBlink = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.blink);
            allDeviceCustomViewHolder.imgSmartReminder.setAnimation(animBlink);
        } else {
            allDeviceCustomViewHolder.imgSmartReminder.setVisibility(View.GONE);
        }

        // Validity is a count of days: -3 shows the overdue text with 3 put in place of $$Days$$,
        // 10 shows the expiry text with 10, and 16 or more hides the warning.
        final int validityCount = Integer.parseInt(allDeviceBAL.validity);
        if(validityCount < 16){
            allDeviceCustomViewHolder.tvValidity.setVisibility(View.VISIBLE);
            if(validityCount < 0){
                // Negating turns the overdue count into a positive number of days for display.
                int lastDays = validityCount * (-1);
                String validity = mContext.getString(R.string.vehicle_overdue);
                validity = validity.replace("$$Days$$",""+lastDays);
               allDeviceCustomViewHolder.tvValidity.setText(validity);
            } else {
                String validity = mContext.getString(R.string.vehicle_expire);
                validity = validity.replace("$$Days$$",""+allDeviceBAL.validity);
                allDeviceCustomViewHolder.tvValidity.setText(validity);
            }
        } else {
            allDeviceCustomViewHolder.tvValidity.setVisibility(View.GONE);
        }


        // The address comes from the server's Address field as it stands; it is shown only when
        // both coordinates are non-empty.
        if (!allDeviceBAL.lat.equals("") && !allDeviceBAL.log.equals("")) {
            allDeviceCustomViewHolder.tvAddress.setText(allDeviceBAL.Address);
        } else {
            allDeviceCustomViewHolder.tvAddress.setText("");
        }



        // The type names must match exactly, case included; any other text, empty included, gets
        // the default small car image.
        if (allDeviceCustomViewHolder.tvVehicleIcon.getText().toString().equals("Bike")) {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.drawable.list_bike);
        } else if (allDeviceCustomViewHolder.tvVehicleIcon.getText().toString().equals("Car")) {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.drawable.list_car);
        } else if (allDeviceCustomViewHolder.tvVehicleIcon.getText().toString().equals("Bus")) {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.drawable.list_bus);
        } else if (allDeviceCustomViewHolder.tvVehicleIcon.getText().toString().equals("Truck")) {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.drawable.list_truck);
        } else if (allDeviceCustomViewHolder.tvVehicleIcon.getText().toString().equals("Tempo")) {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.drawable.list_tampo);
        } else {
            allDeviceCustomViewHolder.tvVIcon.setBackgroundResource(R.mipmap.new_car_small);
        }

        // Offline is red with ignition and power off; Idle is yellow with both on; Parked is
        // orange with ignition off and power on; any other status is green with both on and the
        // speed text blinking.
        if (allDeviceCustomViewHolder.tvDeviceStatus.getText().equals("Offline")) {
            allDeviceCustomViewHolder.imgStatus1.setBackgroundResource(R.drawable.vehiclelist_status1_red);
            allDeviceCustomViewHolder.imgStatus2.setBackgroundResource(R.drawable.vehiclelist_time_red);
            allDeviceCustomViewHolder.imgStatus3.setBackgroundResource(R.drawable.vehiclelist_addresstop_red);
            allDeviceCustomViewHolder.imgStatus4.setBackgroundResource(R.drawable.vehiclelist_addressbottom_red);
            allDeviceCustomViewHolder.tvIgnition.setBackgroundResource(R.drawable.port_ignition_off);
            allDeviceCustomViewHolder.tvMainPower.setBackgroundResource(R.drawable.port_power_off);
        } else if (allDeviceCustomViewHolder.tvDeviceStatus.getText().equals("Idle")) {
            allDeviceCustomViewHolder.imgStatus1.setBackgroundResource(R.drawable.vehiclelist_status1_yellow);
            allDeviceCustomViewHolder.imgStatus2.setBackgroundResource(R.drawable.vehiclelist_time_yellow);
            allDeviceCustomViewHolder.imgStatus3.setBackgroundResource(R.drawable.vehiclelist_addresstop_yellow);
            allDeviceCustomViewHolder.imgStatus4.setBackgroundResource(R.drawable.vehiclelist_addressbottom_yelllow);
            allDeviceCustomViewHolder.tvIgnition.setBackgroundResource(R.drawable.port_ignition_on);
            allDeviceCustomViewHolder.tvMainPower.setBackgroundResource(R.drawable.port_power_on);
        } else if (allDeviceCustomViewHolder.tvDeviceStatus.getText().equals("Parked")) {
            allDeviceCustomViewHolder.imgStatus1.setBackgroundResource(R.drawable.vehiclelist_status1_orange);
            allDeviceCustomViewHolder.imgStatus2.setBackgroundResource(R.drawable.vehiclelist_time_orange);
            allDeviceCustomViewHolder.imgStatus3.setBackgroundResource(R.drawable.vehiclelist_addresstop_orange);
            allDeviceCustomViewHolder.imgStatus4.setBackgroundResource(R.drawable.vehiclelist_addressbottom_orange);
            allDeviceCustomViewHolder.tvIgnition.setBackgroundResource(R.drawable.port_ignition_off);
            allDeviceCustomViewHolder.tvMainPower.setBackgroundResource(R.drawable.port_power_on);
        } else {
            allDeviceCustomViewHolder.imgStatus1.setBackgroundResource(R.drawable.vehiclelist_status1_green);
            allDeviceCustomViewHolder.imgStatus2.setBackgroundResource(R.drawable.vehiclelist_time_green);
            allDeviceCustomViewHolder.imgStatus3.setBackgroundResource(R.drawable.vehiclelist_addresstop_green);
            allDeviceCustomViewHolder.imgStatus4.setBackgroundResource(R.drawable.vehiclelist_addressbottom_green);
            allDeviceCustomViewHolder.tvDeviceSpeed.setAnimation(animBlink);
            allDeviceCustomViewHolder.tvIgnition.setBackgroundResource(R.drawable.port_ignition_on);
            allDeviceCustomViewHolder.tvMainPower.setBackgroundResource(R.drawable.port_power_on);
        }

        // Empty means no reading and shows the offline icon, "0" is off and "1" is on; any other
        // value sets no background here. Fuel and door below follow the same rule.
        if (allDeviceCustomViewHolder.tvACData.getText().toString().equals("")) {
            allDeviceCustomViewHolder.tvAC.setBackgroundResource(R.drawable.port_ac_offline);
        } else if (allDeviceCustomViewHolder.tvACData.getText().toString().equals("0") ) {
            allDeviceCustomViewHolder.tvAC.setBackgroundResource(R.drawable.port_ac_off);
        } else if (allDeviceCustomViewHolder.tvACData.getText().toString().equals("1")) {
            allDeviceCustomViewHolder.tvAC.setBackgroundResource(R.drawable.port_ac_on);
        }

        if (allDeviceCustomViewHolder.tvFuelData.getText().toString().equals("")) {
            allDeviceCustomViewHolder.tvFual.setBackgroundResource(R.drawable.port_fuel_offline);
        } else if (allDeviceCustomViewHolder.tvFuelData.getText().toString().equals("0") ) {
            allDeviceCustomViewHolder.tvFual.setBackgroundResource(R.drawable.port_fuel_off);
        } else if (allDeviceCustomViewHolder.tvFuelData.getText().toString().equals("1")) {
            allDeviceCustomViewHolder.tvFual.setBackgroundResource(R.drawable.port_fuel_on);
        }

        if (allDeviceCustomViewHolder.tvDoorData.getText().toString().equals("")) {
            allDeviceCustomViewHolder.tvDoor.setBackgroundResource(R.drawable.port_door_offline);
        } else if (allDeviceCustomViewHolder.tvDoorData.getText().toString().equals("0") ) {
            allDeviceCustomViewHolder.tvDoor.setBackgroundResource(R.drawable.port_door_off);
        } else if (allDeviceCustomViewHolder.tvDoorData.getText().toString().equals("1")) {
            allDeviceCustomViewHolder.tvDoor.setBackgroundResource(R.drawable.port_door_on);
        }
    }



    /** The row shown at this position, after filtering. */
    public AllDeviceBAL getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards the count against a null list; the constructor always creates one.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches when the device name contains the text, ignoring case; "ca" matches "Car 12" and
     * "Scar". Empty text restores every item. mContext must be an Activity, because the result is
     * posted through runOnUiThread.
     */
    public void filter(final String text) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Collect the matches in a new list; filterList is changed only on the UI thread
                final List<AllDeviceBAL> result = new ArrayList<AllDeviceBAL>();
                // If there is no search value, then add all original list items to it
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    // Iterate in the original List and add the matches to it...
                    for (AllDeviceBAL item : listItems) {
                        if (item.devicename.toLowerCase().contains(text.toLowerCase())) {
                            // Adding Matched items
                            result.add(item);
                        }
                    }
                }
                // Set on UI Thread
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // Notify the List that the DataSet has changed...
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        // Returns at once; the list changes only when the UI-thread task runs, and each call
        // starts its own thread, so results are applied in the order they finish.
        thread.start();
    }
}
