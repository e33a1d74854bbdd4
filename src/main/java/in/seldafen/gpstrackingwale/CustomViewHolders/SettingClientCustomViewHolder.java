package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

/**
 * Holds the views for one client row in settings and forwards taps on the whole row, with its
 * adapter position, to the listener given at construction. It also keeps the hosting Activity,
 * taken from the item view's context.
 */
public class SettingClientCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewClickListener mListener;

    public TextView tvUserID;
    public TextView tvUserName;
    public TextView tvUserContactNo;
    public TextView tvUserAddress;
    public Button btnOption;
    public ImageView imageView;
    /**
     * Static, so a single value is shared by every instance of this class and reachable from
     * anywhere; nothing in this class writes it.
     */
    public static String UserID;
    Activity activity;
    public TextView tvUserCompanyName;
    public ImageView imgThumb;
    public ImageView imgVehicleImage;

    public SettingClientCustomViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
        // The cast requires the row to be inflated with an Activity context, otherwise the
        // constructor throws ClassCastException.
        activity = (Activity) itemView.getContext();
        tvUserID = (TextView) itemView.findViewById(R.id.tvUserID);
        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvUserContactNo = (TextView) itemView.findViewById(R.id.tvUserContactNo);
        tvUserAddress = (TextView) itemView.findViewById(R.id.tvUserAddress);
        btnOption = (Button) itemView.findViewById(R.id.btnOption);
        imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
    }

    @Override
    public void onClick(View view) {
        // Passes the row's current adapter position, which can be NO_POSITION (-1) while the row
        // is being removed.
        mListener.onClick(view, getAdapterPosition());
    }


}
