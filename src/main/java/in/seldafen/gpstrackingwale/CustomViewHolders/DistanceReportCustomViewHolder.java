/*
 * Holds the device ID and total distance views of one distance report row and forwards a tap on
 * the whole row to the RecyclerViewClickListener with that row's adapter position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class DistanceReportCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView tvDeviceID,tvTotalDistance;

    private RecyclerViewClickListener mListener;
    public DistanceReportCustomViewHolder(View itemView,  RecyclerViewClickListener listener) {
        super(itemView);
        mListener=listener;
        itemView.setOnClickListener(this);
        tvDeviceID = (TextView) itemView.findViewById(R.id.tvDeviceID);
        tvTotalDistance = (TextView) itemView.findViewById(R.id.tvTotalDistance);
    }
    @Override
    public void onClick(View v) {
        // The position may be RecyclerView.NO_POSITION if the row is no longer in the adapter.
        mListener.onClick( v,getAdapterPosition());
    }

}
