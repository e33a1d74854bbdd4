/*
 * Feeds a list of reminders into rows. onCreateViewHolder inflates the row layout and hands the
 * shared click listener to each holder. onBindViewHolder copies six fields of the item at that
 * position into the holder's text views. The list is held by reference, so changes to it show only
 * after the owner notifies the adapter.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.VehicleReminderBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.VehicleReminderCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.List;

/**
 * Shows the reminders of one vehicle; each row carries its reminder ID for the holder's delete.
 */
public class VehicleReminderRecyclerAdapter extends RecyclerView.Adapter<VehicleReminderCustomViewHolder> {
    private List<VehicleReminderBAL> listItems;
    private RecyclerViewClickListener mListener;

    public VehicleReminderRecyclerAdapter(List<VehicleReminderBAL> listItems, RecyclerViewClickListener listener) {
        this.listItems = listItems;
        mListener = listener;
    }

    @Override
    public VehicleReminderCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_vehicle_reminder_row_item, null);
        return new VehicleReminderCustomViewHolder(layoutView, mListener);
    }

    @Override
    public void onBindViewHolder(VehicleReminderCustomViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() − 1, so the position indexes the
        // list directly.
        VehicleReminderBAL item = listItems.get(position);
        holder.tvReminderAbout.setText(item.reminderabout);
        holder.tvExpireDate.setText(item.expiredate);
        holder.tvExpiredInDays.setText(item.expireindays);
        holder.tvRemarks.setText(item.remarks);
        // The ID fields are bound the same way as the visible texts, so the holder can read them
        // back from its own views.
        holder.tvReminderAboutID.setText(item.reminderaboutid);
        holder.tvReminderID.setText(item.reminderid);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }
}
