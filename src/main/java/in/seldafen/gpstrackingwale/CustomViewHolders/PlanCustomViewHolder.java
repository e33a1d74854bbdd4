package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

/**
 * Holds the text views for one subscription plan row and forwards taps on the whole row, with the
 * adapter position, to the listener given at construction.
 */
public class PlanCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Called on every row tap without a null check, so the adapter must supply one.
     */
    private RecyclerViewClickListener mListener;

    public TextView tvPlanID;
    public TextView tvPlanName;
    public TextView tvValidityMonth;
    public TextView tvFreeMonth;
    public TextView tvTotalValidity;
    public TextView tvCharges;
    public TextView tvYourSaving;
    public TextView tvValidity;

    public PlanCustomViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
        tvPlanID = (TextView) itemView.findViewById(R.id.tvPlanID);
        tvPlanName = (TextView) itemView.findViewById(R.id.tvPlanName);
        tvValidityMonth = (TextView) itemView.findViewById(R.id.tvValidityMonth);
        tvFreeMonth = (TextView) itemView.findViewById(R.id.tvFreeMonth);
        tvTotalValidity = (TextView) itemView.findViewById(R.id.tvTotalValidity);
        tvCharges = (TextView) itemView.findViewById(R.id.tvCharges);
        tvYourSaving = (TextView) itemView.findViewById(R.id.tvYourSaving);
        tvValidity = (TextView) itemView.findViewById(R.id.tvValidity);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed but is
        // still being laid out, so the listener should check for it before indexing its data.
        mListener.onClick(v, getAdapterPosition());
    }
}
