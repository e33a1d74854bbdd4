/*
 * Lists geofence records (name, mode, radius, vehicle, position, creation time) and narrows them
 * by vehicle name. The constructor keeps the caller's list as the source and copies it into
 * filterList, which binding and counting read. filter matches on a worker thread, then replaces
 * filterList and notifies on the UI thread.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.SettingGeofenceBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SettingGeofenceCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SettingGeofenceRecyclerAdapter extends RecyclerView.Adapter<SettingGeofenceCustomViewHolder> {
    public static double lat = 0;
    public static double log = 0;
    String address;
    Animation animBlink;
    /**
     * Held by reference and rescanned by every filter call, so the caller's later edits appear
     * after the next filter.
     */
    private List<SettingGeofenceBAL> listItems;
    /**
     * The rows shown. RecyclerView positions index this list.
     */
    private List<SettingGeofenceBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * Must be an Activity, since filter casts it to post results to the UI thread.
     */
    public SettingGeofenceRecyclerAdapter(Context applicationContext, List<SettingGeofenceBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        filterList.addAll(listItems);
    }

    @Override
    public SettingGeofenceCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets mListener, so row clicks reach the listener passed here.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_geofence_row_item, null);
        SettingGeofenceCustomViewHolder vh = new SettingGeofenceCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SettingGeofenceCustomViewHolder holder, int position) {
        SettingGeofenceBAL item = filterList.get(position);

        holder.tvGID.setText(item.id);
        holder.tvGUserID.setText(item.userid);
        holder.tvGFenceName.setText(item.fencename);
        holder.tvGFenceMode.setText(item.fencemode);

        // Prefixed label: a radiousinkm of "2.5" shows as "RadiousInKm: 2.5", while tvRadius below
        // gets the bare "2.5".
        holder.tvGRadious.setText("RadiousInKm: " + item.radiousinkm);
        holder.tvGVehicleName.setText(item.vehiclename);
        holder.tvCreatedOn.setText(item.createdon);
        holder.tvGeoLat.setText(item.geolat);
        holder.tvGeoLng.setText(item.geolng);
        holder.tvRadius.setText(item.radiousinkm);

    }

    @Override
    public int getItemCount() {

        // Returns 0 when a search matches no fence, so the list shows empty.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and notifies on the UI thread. Null or
     * empty text restores every fence. Otherwise it keeps fences whose vehiclename contains the
     * text, ignoring case, so "van" matches "Van 3". vehiclename must be non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list, so the worker thread never writes to filterList.
                final List<SettingGeofenceBAL> result = new ArrayList<SettingGeofenceBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SettingGeofenceBAL obj : listItems) {
                        if (obj.vehiclename.toLowerCase().contains(text.toLowerCase())) {
                            result.add(obj);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing the contents in one UI task keeps the count and the bound rows
                        // consistent.
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();
                    }
                });

            }
        });
        thread.start();
    }
}
