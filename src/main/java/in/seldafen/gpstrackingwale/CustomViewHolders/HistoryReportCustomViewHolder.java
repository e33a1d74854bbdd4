/*
 * Holds the views of one history report row: labels for status, dates, coordinates and address,
 * trip figures such as duration, distance and top and average speed, and the layouts that group
 * them. The constructor resolves each view once for the binding code to fill or show and hide, and
 * a tap anywhere on the row reaches the RecyclerViewClickListener with the row's adapter position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class HistoryReportCustomViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
    /**
     * lblDurationInSec and lblAddress1 are separate views from tvDuration and lblAddress, each
     * with its own layout id.
     */
    public TextView lblID,lblStatus,lblDate,lblLatitude,lblLongitude,lblAddress,tvDuration,tvDistance,tvTopSpeed,
            tvAvgSpeed,lblDurationInSec,lblAddress1;
    public ImageView imgStatus;
    public RelativeLayout rl_bg_circle;
    /**
     * Container layouts for sections of the row, looked up by their own ids so a whole section can
     * be addressed at once.
     */
    public LinearLayout ll_Address,ll_data_layout,ll_Distance_layout,ll_topspeed_layout,ll_avgspeed_layout,mainLinearLayout;
    public TextView lblStartDate,lblEndDate;
    private RecyclerViewClickListener mListener;
    /**
     * Every id below must exist in the row layout; findViewById returns null for a missing id and
     * the field would stay null.
     */
    public HistoryReportCustomViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener=listener;
        itemView.setOnClickListener(this);
        lblID = (TextView) itemView.findViewById(R.id.lblID);
        lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
        lblDate = (TextView) itemView.findViewById(R.id.lblDate);
        lblLatitude = (TextView) itemView.findViewById(R.id.lblLatitude);
        lblLongitude = (TextView) itemView.findViewById(R.id.lblLongitude);
        lblAddress = (TextView) itemView.findViewById(R.id.lblAddress);
        tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
        tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
        tvTopSpeed = (TextView) itemView.findViewById(R.id.tvTopSpeed);
        tvAvgSpeed = (TextView) itemView.findViewById(R.id.tvAvgSpeed);
        lblDurationInSec = (TextView) itemView.findViewById(R.id.lblDurationInSec);
        lblAddress1 = (TextView) itemView.findViewById(R.id.lblAddress1);
        imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
        rl_bg_circle=(RelativeLayout)itemView.findViewById(R.id.rl_bg_circle);
        ll_Address =(LinearLayout) itemView.findViewById(R.id.ll_Address);

        ll_data_layout =(LinearLayout) itemView.findViewById(R.id.ll_data_layout);
        ll_Distance_layout =(LinearLayout) itemView.findViewById(R.id.ll_Distance_layout);
        ll_topspeed_layout =(LinearLayout) itemView.findViewById(R.id.ll_topspeed_layout);
        ll_avgspeed_layout =(LinearLayout) itemView.findViewById(R.id.ll_avgspeed_layout);
        mainLinearLayout =(LinearLayout) itemView.findViewById(R.id.mainLinearLayout);

        lblStartDate = (TextView) itemView.findViewById(R.id.lblStartDate);
        lblEndDate = (TextView) itemView.findViewById(R.id.lblEndDate);

    }
    @Override
    public void onClick(View v) {
        // Passes RecyclerView.NO_POSITION through unchanged if the row is detached from the
        // adapter.
        mListener.onClick( v,getAdapterPosition());
    }

}
