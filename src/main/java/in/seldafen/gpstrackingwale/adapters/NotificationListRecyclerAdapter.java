/*
 * Binds notification settings (id, name and status) to RecyclerView rows and supports a search by
 * name. The caller's list is kept as the master, and a separate copy is what rows display and
 * count. filter builds the matches on a background thread, then swaps them into the copy and
 * refreshes on the UI thread. That last step requires the context to be an Activity.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.NotificationListBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.NotificationListCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationListRecyclerAdapter extends RecyclerView.Adapter<NotificationListCustomViewHolder> {
    private Context mContext;
    private List<NotificationListBAL> listItems,filterList;
    private RecyclerViewClickListener mListener;
    String address;

    public NotificationListRecyclerAdapter(Context mContext, List<NotificationListBAL> listItems, RecyclerViewClickListener mListener) {
        // The caller's list is kept by reference as the search source. Later edits to it show up
        // in the rows only after the next filter call.
        this.listItems = listItems;
        this.mContext = mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<>(); // we copy the entire list to this one
        filterList.addAll(listItems);
    }

    @NonNull
    @Override
    public NotificationListCustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setting_notification_raw_item, null);
        NotificationListCustomViewHolder viewHolder=new NotificationListCustomViewHolder(v,mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationListCustomViewHolder holder, int position) {
        // Positions index the filtered copy, not listItems, so after a search position 0 is the
        // first match.
        NotificationListBAL notificationListBAL = filterList.get(position);
        holder.tvID.setText(notificationListBAL.id);
        holder.tvNotificationName.setText(notificationListBAL.notificationname);
        holder.tvNotificationStatus.setText(notificationListBAL.notificationstatus);
    }
    @Override
    public int getItemCount() {
        return filterList != null ? filterList.size() : 0;
    }

    /**
     * Search functionality
     * just call this when you need to search, and then it searches through list items that have
     * been copied from original list and show them
     */
    public void filter(final String text){
        // Matching runs off the UI thread. After construction, filterList is changed only inside
        // the runnable posted back to the UI thread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NotificationListBAL> result = new ArrayList<NotificationListBAL>();
                // Null or empty text restores every item. Otherwise a case-insensitive substring
                // test runs on notificationname; for example, "ign" matches "Ignition On". A null
                // notificationname would throw here.
                if(TextUtils.isEmpty(text)){
                    result.addAll(listItems);
                }else{
                    for(NotificationListBAL item : listItems){
                        if(item.notificationname.toLowerCase().contains(text.toLowerCase())){
                            result.add(item);
                        }
                    }
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
