/*
 * Binds one smart-reminder row, caching its type, subject, remarks, expiry date, days-to-expiry
 * and reference-name views for the adapter to fill. Taps on the whole row go to the shared click
 * listener with the row's adapter position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class SmartReminderCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public  TextView tvReminderType, tvReminderAbout, tvRemarks, tvExpireDate, tvExpiredInDays, tvRefName;
    private RecyclerViewClickListener mListener;
    public SmartReminderCustomViewHolder (View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);

        tvReminderType = (TextView)itemView.findViewById(R.id.tvReminderType);
        tvReminderAbout = (TextView)itemView.findViewById(R.id.tvReminderAbout);
        tvRemarks = (TextView)itemView.findViewById(R.id.tvRemarks);
        tvExpireDate = (TextView)itemView.findViewById(R.id.tvExpireDate);
        tvExpiredInDays = (TextView)itemView.findViewById(R.id.tvExpiredInDays);
        tvRefName = (TextView)itemView.findViewById(R.id.tvRefName);

    }

    @Override
    public void onClick(View view) {
        // The position may be NO_POSITION (-1) during removal or a pending layout, so the listener
        // has to check for it before using it as an index.
        mListener.onClick(view, getAdapterPosition());
    }
}
