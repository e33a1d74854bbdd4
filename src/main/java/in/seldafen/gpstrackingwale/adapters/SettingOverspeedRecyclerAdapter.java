/*
 * Lists overspeed settings per vehicle (minimum and maximum speed, creation time) and narrows them
 * by vehicle name. The constructor keeps the caller's list as the source and copies it into
 * filterList, which binding and counting read. filter matches on a background thread and hands the
 * result to the UI thread, which replaces filterList and calls notifyDataSetChanged.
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

import in.seldafen.gpstrackingwale.BAL.SettingOverSpeedBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SettingOverspeedCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SettingOverspeedRecyclerAdapter extends RecyclerView.Adapter<SettingOverspeedCustomViewHolder> {
    public static double lat = 0;
    public static double log = 0;
    String address;
    Animation animBlink;
    /**
     * Held by reference. Each filter call rescans it, so the caller's later changes appear only
     * after the next filter.
     */
    private List<SettingOverSpeedBAL> listItems;
    /**
     * The rows shown. RecyclerView positions index this list.
     */
    private List<SettingOverSpeedBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * Must be an Activity, because filter casts it to reach runOnUiThread.
     */
    public SettingOverspeedRecyclerAdapter(Context applicationContext, List<SettingOverSpeedBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        // A full copy, so every row is visible before the first search.
        filterList.addAll(listItems);
    }

    @Override
    public SettingOverspeedCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_overspeed_row_item, null);
        // The holder gets mListener, so taps on a row reach the listener passed in here.
        SettingOverspeedCustomViewHolder vh = new SettingOverspeedCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SettingOverspeedCustomViewHolder holder, int position) {
        // Reading filterList means a position always maps to the current search result.
        SettingOverSpeedBAL item = filterList.get(position);
        holder.tvOSID.setText(item.id);
        holder.tvOSUserID.setText(item.userid);
        holder.tvOSMinSpeed.setText(item.minspeed);
        holder.tvOSMaxSpeed.setText(item.maxspeed);
        holder.tvOSVehicleName.setText(item.vehiclename);
        holder.tvCreatedOn.setText(item.createdon);

    }

    @Override
    public int getItemCount() {

        // Returns 0 when the search matches nothing, so the list shows empty.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a background thread, then refills filterList and notifies on the UI thread. Null
     * or empty text restores the full list. Otherwise it keeps rows whose vehiclename contains the
     * text, ignoring case, so "truck" matches "Truck 7". vehiclename must be non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A separate list, so the worker thread never writes to filterList while the UI
                // reads it.
                final List<SettingOverSpeedBAL> result = new ArrayList<SettingOverSpeedBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SettingOverSpeedBAL obj : listItems) {
                        if (obj.vehiclename.toLowerCase().contains(text.toLowerCase())) {
                            result.add(obj);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swapping the contents in one UI task keeps the count and the bound rows
                        // consistent.
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();
                    }
                });

            }
        });

        // Each call starts its own thread, and its result is applied whenever that thread posts
        // it.
        thread.start();
    }
}
