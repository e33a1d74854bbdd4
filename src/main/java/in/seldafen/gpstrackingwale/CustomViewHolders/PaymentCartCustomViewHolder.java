/*
 * Holds one payment cart row showing a vehicle's ID, name, dates and an amount, and forwards row
 * taps to the RecyclerViewClickListener. Which amount view shows is decided once, in the
 * constructor, from the static Utils.FromActivity.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.Utils;

public class PaymentCartCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tvVehicleID, tvVehicleName, tvAmount, tvInstDate, tvExpDate, tvNxtExpDate, tvFinalAmount;
    private RecyclerViewClickListener mListener;

    public PaymentCartCustomViewHolder(View itemView, RecyclerViewClickListener listener) {

        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);

        tvVehicleID = (TextView) itemView.findViewById(R.id.tvVehicleID);
        tvVehicleName = (TextView) itemView.findViewById(R.id.tvVehicleName);
        tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
        tvInstDate = (TextView) itemView.findViewById(R.id.tvInstDate);
        tvExpDate = (TextView) itemView.findViewById(R.id.tvExpDate);
        tvNxtExpDate = (TextView) itemView.findViewById(R.id.tvNxtExpDate);
        tvFinalAmount = (TextView) itemView.findViewById(R.id.tvFinalAmount);



        // Only the exact value "PaymentVehicleDetails" shows tvAmount and hides tvFinalAmount; any
        // other value does the reverse. A recycled holder keeps the choice made when it was
        // created, even if Utils.FromActivity changes later.
        if(Utils.FromActivity.equals("PaymentVehicleDetails")){
            tvAmount.setVisibility(View.VISIBLE);
            tvFinalAmount.setVisibility(View.GONE);
        }else{
            tvAmount.setVisibility(View.GONE);
            tvFinalAmount.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        // Position may be RecyclerView.NO_POSITION.
        mListener.onClick(v, getAdapterPosition());
    }


}
