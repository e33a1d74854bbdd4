/*
 * Lists reminders with type, subject, remarks, expiry date, days left and a reference name, and
 * narrows them by type or subject. The constructor keeps the caller's list as the source and
 * copies it into filterList, which binding and counting read. filter matches on a worker thread,
 * then replaces filterList and notifies on the UI thread.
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

import in.seldafen.gpstrackingwale.BAL.SmartReminderBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.SmartReminderCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class SmartReminderRecyclerAdapter extends RecyclerView.Adapter<SmartReminderCustomViewHolder> {
    public static double lat = 0;
    public static double log = 0;
    String address;
    Animation animBlink;
    /**
     * Held by reference and rescanned by each filter call, so the caller's edits show after the
     * next filter.
     */
    private List<SmartReminderBAL> listItems;
    /**
     * The displayed reminders. RecyclerView positions index this list.
     */
    private List<SmartReminderBAL> filterList;

    private Context mContext;
    private RecyclerViewClickListener mListener;

    /**
     * The context must be an Activity, because filter casts it to post back to the UI thread.
     */
    public SmartReminderRecyclerAdapter(Context applicationContext, List<SmartReminderBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        this.mContext = applicationContext;
        mListener = listener;
        filterList = new ArrayList<>();
        filterList.addAll(listItems);
    }

    @Override
    public SmartReminderCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_smart_reminders_row_item, null);
        // Row clicks reach the listener passed to the constructor.
        SmartReminderCustomViewHolder vh = new SmartReminderCustomViewHolder(layoutView, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(SmartReminderCustomViewHolder holder, int position) {
        SmartReminderBAL item = filterList.get(position);
        holder.tvReminderType.setText(item.remindertype);
        holder.tvReminderAbout.setText(item.reminderabout);
        holder.tvRemarks.setText(item.remarks);
        holder.tvExpireDate.setText(item.expiredate);
        holder.tvExpiredInDays.setText(item.expireindays);
        holder.tvRefName.setText(item.refname);

        int diffDays = Integer.parseInt(item.expireindays);
    }

    @Override
    public int getItemCount() {

        // Gives 0 when no reminder matches the search.
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on a new thread, then refills filterList and notifies on the UI thread. Null or
     * empty text restores every reminder. Otherwise it keeps a reminder if its remindertype or its
     * reminderabout contains the text, ignoring case, so "ins" matches a reminderabout of
     * "Insurance". Both fields must be non-null.
     */
    public void filter(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list, so filterList is only changed on the UI thread.
                final List<SmartReminderBAL> result = new ArrayList<SmartReminderBAL>();
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    for (SmartReminderBAL obj : listItems) {
                        if (obj.remindertype.toLowerCase().contains(text.toLowerCase()) || obj.reminderabout.toLowerCase().contains(text.toLowerCase())) {
                            result.add(obj);
                        }
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in one UI task keeps getItemCount and
                        // onBindViewHolder consistent.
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
