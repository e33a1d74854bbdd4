/*
 * Holds one row of the notification list, with its ID, name, status text and an on/off Switch, and
 * sends taps on the row to the RecyclerViewClickListener.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class NotificationListCustomViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener{
    public TextView tvID,tvNotificationName,tvNotificationStatus;
    /**
     * The Switch is given no listener here; only taps on the whole row are forwarded by this
     * holder.
     */
    public Switch switchNotification;
    private RecyclerViewClickListener mListener;
    public NotificationListCustomViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener=listener;
        itemView.setOnClickListener(this);
        tvID = (TextView) itemView.findViewById(R.id.tvID);
        tvNotificationName = (TextView) itemView.findViewById(R.id.tvNotificationName);
        tvNotificationStatus = (TextView) itemView.findViewById(R.id.tvNotificationStatus);
        switchNotification = (Switch) itemView.findViewById(R.id.switchNotification);
    }
    @Override
    public void onClick(View v) {
        // The position may be RecyclerView.NO_POSITION for a row being removed.
        mListener.onClick( v,getAdapterPosition());
    }
}
