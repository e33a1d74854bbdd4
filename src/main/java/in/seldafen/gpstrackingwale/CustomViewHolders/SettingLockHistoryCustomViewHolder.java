/*
 * Binds one lock-history row (vehicle number, lock state and creation time) and forwards taps on
 * the whole row to the shared click listener with the row's position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class SettingLockHistoryCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public  TextView tvVehicleNo, tvLock, tvCreatedOn;
    private RecyclerViewClickListener mListener;
    public SettingLockHistoryCustomViewHolder (View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);
        tvVehicleNo = (TextView)itemView.findViewById(R.id.tvVehicleNo);
        tvLock = (TextView)itemView.findViewById(R.id.tvLock);
        tvCreatedOn = (TextView)itemView.findViewById(R.id.tvCreatedOn);

    }

    @Override
    public void onClick(View view) {
        // The position may be NO_POSITION (-1) while the item is being removed or laid out, so the
        // listener must handle that value.
        mListener.onClick(view, getAdapterPosition());
    }
}
