/*
 * Lists client rows with a thumbnail and narrows them by a search on name or contact number. The
 * constructor keeps the caller's list as the source and copies it into filterList, which binding
 * and counting read. filter matches on a worker thread, then replaces filterList and notifies on
 * the UI thread.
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

import in.seldafen.gpstrackingwale.BAL.SettingClientBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SettingClientCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SettingClientRecyclerAdapter extends RecyclerView.Adapter<SettingClientCustomViewHolder> {

    Animation animBlink;
    private List<SettingClientBAL> listItems;
    private List<SettingClientBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    public SettingClientRecyclerAdapter(Context applicationContext, List<SettingClientBAL> listItems, RecyclerViewClickListener listener) {
        // Held by reference and rescanned by every filter call, so later changes by the caller
        // show only after the next filter.
        this.listItems = listItems;
        // Must be an Activity, since filter casts it to reach runOnUiThread.
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        // Starts as a full copy, so every client is shown before the first search.
        filterList.addAll(listItems);
    }

    @Override
    public SettingClientCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_clients_row_item, null);
        // Row clicks go to the listener given to the constructor.
        SettingClientCustomViewHolder vh = new SettingClientCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SettingClientCustomViewHolder holder, int position) {
        SettingClientBAL item = filterList.get(position);
        holder.tvUserID.setText(item.id);
        holder.tvUserName.setText(item.name);
        holder.tvUserContactNo.setText(item.contactno);
        holder.tvUserAddress.setText(item.address);

        // logo is used as a drawable resource id for the thumbnail background.
        holder.imgThumb.setBackgroundResource(item.logo);

    }

    @Override
    public int getItemCount() {

        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and notifies on the UI thread. Null or
     * empty text restores every client. Otherwise it keeps a client if its name or its contactno
     * contains the text, ignoring case, so "abc" matches name "ABC Traders" and "98" matches
     * contactno "0987". Both fields must be non-null, because each is lowercased.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A separate list, so filterList is only changed on the UI thread.
                final List<SettingClientBAL> result = new ArrayList<SettingClientBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SettingClientBAL obj : listItems) {
                        if (obj.name.toLowerCase().contains(text.toLowerCase()) || obj.contactno.toLowerCase().contains(text.toLowerCase())) {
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
        thread.start();
    }

}
