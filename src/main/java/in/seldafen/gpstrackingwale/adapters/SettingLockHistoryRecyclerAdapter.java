/*
 * Lists lock and unlock events per vehicle and narrows them by vehicle number. The constructor
 * keeps the caller's list as the source and copies it into filterList, which binding and counting
 * read. Binding turns the raw lock value into a coloured label. filter matches on a worker thread,
 * then replaces filterList and notifies on the UI thread.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.SettingLockHistoryBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SettingLockHistoryCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SettingLockHistoryRecyclerAdapter extends RecyclerView.Adapter<SettingLockHistoryCustomViewHolder> {
    public static double lat = 0;
    public static double log = 0;
    String address;
    Animation animBlink;
    /**
     * Held by reference and rescanned by each filter call, so changes the caller makes appear
     * after the next filter.
     */
    private List<SettingLockHistoryBAL> listItems;
    /**
     * Displayed rows. RecyclerView positions index this list.
     */
    private List<SettingLockHistoryBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * The context must be an Activity, because filter casts it to call runOnUiThread.
     */
    public SettingLockHistoryRecyclerAdapter(Context applicationContext, List<SettingLockHistoryBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        filterList.addAll(listItems);
    }

    @Override
    public SettingLockHistoryCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_lock_history_row_item, null);
        // Row clicks go to the listener given to the constructor.
        SettingLockHistoryCustomViewHolder vh = new SettingLockHistoryCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SettingLockHistoryCustomViewHolder holder, int position) {
        SettingLockHistoryBAL item = filterList.get(position);
        holder.tvVehicleNo.setText(item.vehicleno);
        // The raw value is set first, and the checks below read it back from the view to replace
        // it.
        holder.tvLock.setText(item.lock);
        holder.tvCreatedOn.setText(item.createdon);


        // The comparison is exact and case-sensitive: "True" becomes red "Lock", "False" becomes
        // green "UnLock", and any other value, such as "true", stays as it came.
        if (holder.tvLock.getText().toString().equals("True")) {
            holder.tvLock.setText("Lock");
            holder.tvLock.setTextColor(Color.parseColor("#ff0000"));
        }
        // Runs after the first check has rewritten "True" to "Lock", so at most one of the two
        // branches applies.
        if (holder.tvLock.getText().toString().equals("False")) {
            holder.tvLock.setText("UnLock");
            holder.tvLock.setTextColor(Color.parseColor("#007f00"));
        }


    }

    @Override
    public int getItemCount() {

        // Gives 0 when no row matches the search.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and notifies on the UI thread. Null or
     * empty text restores every row. Otherwise it keeps rows whose vehicleno contains the text,
     * in any case. vehicleno must be non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Built separately, so filterList is only ever changed on the UI thread.
                final List<SettingLockHistoryBAL> result = new ArrayList<SettingLockHistoryBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SettingLockHistoryBAL obj : listItems) {
                        if (obj.vehicleno.toLowerCase().contains(text.toLowerCase())) {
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
