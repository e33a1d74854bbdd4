/*
 * Binds one overspeed-setting row, caching its ID, user, minimum speed, maximum speed, vehicle and
 * creation-time views for the adapter to fill. Taps on the whole row go to the shared click
 * listener with the row's adapter position.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

public class SettingOverspeedCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public  TextView tvOSID,tvOSUserID,tvOSMinSpeed,tvOSMaxSpeed,tvOSVehicleName,tvCreatedOn;
    private RecyclerViewClickListener mListener;

    public SettingOverspeedCustomViewHolder (View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);
        tvOSID = (TextView)itemView.findViewById(R.id.tvOSID);
        tvOSUserID = (TextView)itemView.findViewById(R.id.tvOSUserID);
        tvOSMinSpeed = (TextView)itemView.findViewById(R.id.tvOSMinSpeed);
        tvOSMaxSpeed = (TextView)itemView.findViewById(R.id.tvOSMaxSpeed);
        tvOSVehicleName = (TextView)itemView.findViewById(R.id.tvOSVehicleName);
        tvCreatedOn = (TextView)itemView.findViewById(R.id.tvCreatedOn);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns NO_POSITION (-1) if the item was removed or its layout is
        // pending, and that value reaches the listener unchanged.
        mListener.onClick(view, getAdapterPosition());
    }
}
