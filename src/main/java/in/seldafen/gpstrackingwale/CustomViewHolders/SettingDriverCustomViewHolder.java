package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

/**
 * Shows one driver row in settings and forwards taps on the whole row, with its adapter position,
 * to the listener given at construction. A separate call area dials the driver's first contact
 * number straight away through ACTION_CALL. This places the call without a confirmation screen and
 * needs the CALL_PHONE runtime permission. The permission is only checked here, never requested.
 */
public class SettingDriverCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private RecyclerViewClickListener mListener;

    public TextView tvDID;
    public TextView tvDClientID;
    public TextView tvDDriverName;
    public TextView tvDContact1;
    public TextView tvDContact2;
    public TextView tvDAddress;
    /**
     * Tap target for calling; its own listener consumes the tap, so tapping it does not trigger
     * the row's onClick.
     */
    LinearLayout ll_call;


    public SettingDriverCustomViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);

        tvDID=(TextView)itemView.findViewById(R.id.tvDID);
        tvDClientID=(TextView)itemView.findViewById(R.id.tvDClientID);
        tvDDriverName=(TextView)itemView.findViewById(R.id.tvDDriverName);
        tvDContact1=(TextView)itemView.findViewById(R.id.tvDContact1);
        tvDContact2=(TextView)itemView.findViewById(R.id.tvDContact2);
        tvDAddress=(TextView)itemView.findViewById(R.id.tvDAddress);
        ll_call=(LinearLayout)itemView.findViewById(R.id.ll_call);


        ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is taken as displayed, e.g. text "12345" gives the URI tel:12345;
                // spaces or other characters are passed through unchanged.
                callIntent.setData(Uri.parse("tel:" + tvDContact1.getText().toString()));
                if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // without the call permission the tap does nothing
                    return;
                }
                view.getContext().startActivity(callIntent);
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Forwards the current adapter position, which can be NO_POSITION (-1) for a row that is
        // being removed.
        mListener.onClick(view, getAdapterPosition());
    }




}
