/*
 * Lists driver records (ids, name, two contact numbers, address) and narrows them by driver name.
 * The constructor keeps the caller's list as the source and copies it into filterList, the list
 * that binding and counting use. filter does its matching on a worker thread and hands the result
 * to the UI thread, which replaces filterList and calls notifyDataSetChanged.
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

import in.seldafen.gpstrackingwale.BAL.SettingDriverBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SettingDriverCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SettingDriverRecyclerAdapter extends RecyclerView.Adapter<SettingDriverCustomViewHolder> {
    public static double lat = 0;
    public static double log = 0;
    String address;
    Animation animBlink;
    /**
     * Source for filtering, held by reference. Each filter call rescans it, so changes the caller
     * makes show only after the next call.
     */
    private List<SettingDriverBAL> listItems;
    /**
     * The displayed rows. Positions from RecyclerView index this list.
     */
    private List<SettingDriverBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * The context must be an Activity, because filter casts it to call runOnUiThread.
     */
    public SettingDriverRecyclerAdapter(Context applicationContext, List<SettingDriverBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        // A full copy at start, so all drivers are listed before any search.
        filterList.addAll(listItems);
    }

    @Override
    public SettingDriverCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_driver_row_item, null);
        // Clicks on a row reach the listener passed in here.
        SettingDriverCustomViewHolder vh = new SettingDriverCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SettingDriverCustomViewHolder holder, int position) {
        // Reads from filterList, so a position always refers to the current search result.
        SettingDriverBAL item = filterList.get(position);
        holder.tvDID.setText(item.id);
        holder.tvDClientID.setText(item.clientid);
        holder.tvDDriverName.setText(item.drivername);
        holder.tvDContact1.setText(item.contactno1);
        holder.tvDContact2.setText(item.contactno2);
        holder.tvDAddress.setText(item.address);

    }

    @Override
    public int getItemCount() {

        // With no matching drivers this gives 0 and the list is empty.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and calls notifyDataSetChanged on the UI
     * thread. Null or empty text restores the full list. Otherwise drivers whose drivername
     * contains the text, in any case, are kept, so "ram" matches "Ramesh". drivername must be
     * non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Built separately so the worker thread never writes to the list the UI is
                // drawing.
                final List<SettingDriverBAL> result = new ArrayList<SettingDriverBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SettingDriverBAL obj : listItems) {
                        if (obj.drivername.toLowerCase().contains(text.toLowerCase())) {
                            result.add(obj);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in the same UI task keeps getItemCount and
                        // onBindViewHolder in step.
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
