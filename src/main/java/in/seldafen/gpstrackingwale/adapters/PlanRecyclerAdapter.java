/*
 * Shows subscription-plan rows in a RecyclerView and narrows them by a search string. The
 * constructor keeps the caller's list as the source and copies it into filterList, which every
 * bind and count reads. filter builds a match list off the main thread, then swaps it into
 * filterList on the UI thread and notifies, so the displayed list only changes there.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.PlanBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.PlanCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class PlanRecyclerAdapter extends RecyclerView.Adapter<PlanCustomViewHolder> {

    String address;
    /**
     * Source list, held by reference. Each filter call scans it from the start, so changes the
     * caller makes to it only appear after the next filter call.
     */
    private List<PlanBAL> listItems;
    /**
     * Rows actually displayed. The positions passed to onBindViewHolder index into this list, not
     * into listItems.
     */
    private List<PlanBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * The context must be an Activity, because filter casts it to post back to the UI thread.
     */
    public PlanRecyclerAdapter(Context applicationContext, List<PlanBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        filterList.addAll(listItems);
    }

    @Override
    public PlanCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_row_item, null);
        // The holder gets mListener, so row clicks go to the listener passed to the constructor.
        PlanCustomViewHolder vh = new PlanCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(PlanCustomViewHolder holder, int position) {
        PlanBAL item = filterList.get(position);
        holder.tvPlanID.setText(item.id);
        holder.tvPlanName.setText(item.planname);
        holder.tvValidityMonth.setText(item.validitymonth);
        holder.tvFreeMonth.setText(item.freemonths);
        holder.tvTotalValidity.setText(item.totalvalidity);
        holder.tvCharges.setText(item.charges);
        holder.tvYourSaving.setText(item.yoursaving);
        holder.tvValidity.setText(item.validity);

    }

    @Override
    public int getItemCount() {

        // Counts filterList, so a search with no hits returns 0 and the list shows empty.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and notifies on the UI thread. Null or
     * empty text restores every item. Otherwise it keeps plans whose planname contains the text,
     * ignoring case, so "gold" matches "Gold Plus". planname must be non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list, so the background thread never writes to filterList while the UI
                // may be reading it.
                final List<PlanBAL> result = new ArrayList<PlanBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (PlanBAL obj : listItems) {
                        if (obj.planname.toLowerCase().contains(text.toLowerCase())) {
                            result.add(obj);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in one UI-thread task keeps getItemCount and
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
