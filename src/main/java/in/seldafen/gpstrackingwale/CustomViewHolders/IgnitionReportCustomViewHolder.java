/*
 * Binds one row of the ignition report list. The constructor finds the six text views an adapter
 * fills, and a tap on the row is handed to the shared click listener with that row's adapter
 * position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

/**
 * Row holder for one ignition on/off period, showing status, date, coordinates, duration and address.
 */
public class IgnitionReportCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tvStatus, tvDate, tvLatitude, tvLongitude, tvDuration, tvAddress;
    private RecyclerViewClickListener mListener;

    public IgnitionReportCustomViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        // Registering on itemView makes the entire row clickable rather than one field.
        itemView.setOnClickListener(this);
        tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        tvLatitude = (TextView) itemView.findViewById(R.id.tvLatitude);
        tvLongitude = (TextView) itemView.findViewById(R.id.tvLongitude);
        tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
        tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
    }

    @Override
    public void onClick(View v) {
        // During a pending layout change the position may be NO_POSITION (-1), so the listener
        // must handle it before indexing a list.
        mListener.onClick(v, getAdapterPosition());
    }
}
