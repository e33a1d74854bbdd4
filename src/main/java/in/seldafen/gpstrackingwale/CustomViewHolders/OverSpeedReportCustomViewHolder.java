/*
 * Holds the speed, date, latitude, longitude and address views of one over-speed report row and
 * forwards a tap on the row to the RecyclerViewClickListener.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class OverSpeedReportCustomViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
    public TextView tvSpeed,tvDate,tvLatitude,tvLongitude,tvAddress;
    private RecyclerViewClickListener mListener;

    /**
     * Registers itself as the row's click listener before resolving views, so taps are handled by
     * onClick below.
     */
    public OverSpeedReportCustomViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener=listener;
        itemView.setOnClickListener(this);
        tvSpeed = (TextView) itemView.findViewById(R.id.tvSpeed);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        tvLatitude = (TextView) itemView.findViewById(R.id.tvLatitude);
        tvLongitude = (TextView) itemView.findViewById(R.id.tvLongitude);
        tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
    }
    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION if the row is no longer bound.
        mListener.onClick( v,getAdapterPosition());
    }

}
