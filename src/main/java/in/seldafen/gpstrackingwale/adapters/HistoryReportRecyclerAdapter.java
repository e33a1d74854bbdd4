/*
 * Lists history report entries and styles each row by its status text. Each entry carries dates,
 * coordinates, duration, distance and speeds. Rows come from filterList, a copy of the
 * constructor's list that filter rebuilds off the UI thread and swaps in on it. onBindViewHolder
 * fills the text views, then picks an icon, circle background, tint, margin and visible sections
 * from the status label. getBitmapDescriptor recolours a drawable into a map marker using colour
 * codes from PrefManager. It is private and not called within this class.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import in.seldafen.gpstrackingwale.BAL.HistoryReportBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.HistoryReportCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryReportRecyclerAdapter extends RecyclerView.Adapter<HistoryReportCustomViewHolder> {
    private Context mContext;
    private List<HistoryReportBAL> listItems;
    private RecyclerViewClickListener mListener;
    private List<HistoryReportBAL> filterList;
    String address;
    /**
     * Holds the status of the row bound most recently. Every bind overwrites it.
     */
    String Status;
    /**
     * Supplies the per-status colour codes that getBitmapDescriptor parses.
     */
    PrefManager prefManager;

    public static double log=0.0;
    public static double lat=0.0;
    /**
     * mContext must be an Activity for filter's runOnUiThread cast, and listItems must be
     * non-null.
     */
    public HistoryReportRecyclerAdapter(Context mContext, List<HistoryReportBAL> listItems, RecyclerViewClickListener mListener) {
        this.listItems = listItems;
        this.mContext=mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<>();
        this.filterList.addAll(this.listItems);
        this.prefManager = new PrefManager(mContext);
    }

    @Override
    public HistoryReportCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's XML layout params are ignored.
        View alllayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_report_raw_item, null);
        return new HistoryReportCustomViewHolder(alllayout, mListener);
    }

    @Override
    public void onBindViewHolder(HistoryReportCustomViewHolder holder, int position) {
        // position indexes filterList, so after filtering it counts within the filtered order, not
        // listItems.
        HistoryReportBAL ilt=filterList.get(position);
        holder.lblID.setText(ilt.id);
        holder.lblStatus.setText(ilt.status);
        holder.lblDate.setText(ilt.date);
        holder.lblLatitude.setText(ilt.latitude);
        holder.lblLongitude.setText(ilt.longitude);
        holder.lblAddress.setText(ilt.address);
        holder.tvDuration.setText(ilt.duration);
        holder.tvDistance.setText(ilt.distance);
        holder.tvTopSpeed.setText(ilt.topspeed);
        holder.tvAvgSpeed.setText(ilt.avgspeed);
        holder.lblDurationInSec.setText(ilt.durationinsec);
        holder.lblAddress1.setText(ilt.address1);

        holder.lblStartDate.setText(ilt.startdate);

        holder.lblEndDate.setText(ilt.enddate);


        // status and address1 must both be non-null here. toString on a String returns the same
        // text.
        Status = ilt.status.toString();
        String ImagesName =ilt.address1.toString();
        Utils utils=new Utils();
        // A name other than "Default" is looked up as a drawable in this package. "Default" asks
        // Utils for the marker image of the shared AllDeviceFragment.VehicleIcon and this status.
        if(!ImagesName.equals("Default")) {
             mContext.getApplicationContext().getResources().getIdentifier(ImagesName, "drawable", mContext.getApplicationContext().getPackageName());
        }else{
            utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, ilt.status);
             
        }
        // The branches match the label text exactly, including case. Holders are reused, and each
        // branch sets only some views. Anything a branch leaves alone, such as the row background,
        // keeps the state from an earlier bind. A status matching no branch keeps all of it. The
        // sections that only Parked hides are shown again first.
        holder.ll_Distance_layout.setVisibility(View.VISIBLE);
        holder.ll_topspeed_layout.setVisibility(View.VISIBLE);
        holder.ll_avgspeed_layout.setVisibility(View.VISIBLE);
        // Offline hides the address and sets a 45 px top margin on the data block. setMargins
        // takes pixels, not dp.
        if(holder.lblStatus.getText().equals("Offline")){
            holder.lblAddress.setVisibility(View.GONE);
            holder.ll_Address.setVisibility(View.GONE);

            // ll_data_layout's parent must be a LinearLayout for this cast. The params object is
            // changed and set back, so the view lays out again.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_data_layout.getLayoutParams();
            params.setMargins(0, 45, 0, 0);
            holder.ll_data_layout.setLayoutParams(params);

            holder.imgStatus.setImageResource(R.drawable.ic_car);
            holder.rl_bg_circle.setBackgroundResource(R.drawable.offline_circle);
            holder.imgStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.offline), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // Idle matches Offline, except for a 10 px top margin and the idle circle and tint.
        if(holder.lblStatus.getText().equals("Idle")){
            holder.lblAddress.setVisibility(View.GONE);
            holder.ll_Address.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_data_layout.getLayoutParams();
            params.setMargins(0, 10, 0, 0);
            holder.ll_data_layout.setLayoutParams(params);

            holder.imgStatus.setImageResource(R.drawable.ic_car);
            holder.rl_bg_circle.setBackgroundResource(R.drawable.idle_circle);
            holder.imgStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.idle), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // Moving is the only branch that paints mainLinearLayout, here light green (#e1f2e2).
        if(holder.lblStatus.getText().equals("Moving")){
            holder.lblAddress.setVisibility(View.GONE);
            holder.ll_Address.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_data_layout.getLayoutParams();
            params.setMargins(0, 10, 0, 0);
            holder.ll_data_layout.setLayoutParams(params);

            holder.imgStatus.setImageResource(R.drawable.ic_car);
            holder.rl_bg_circle.setBackgroundResource(R.drawable.moving_circle);
            holder.mainLinearLayout.setBackgroundColor(Color.parseColor("#e1f2e2"));
            holder.imgStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.moving), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // Parked sets neither the tint on imgStatus nor the data block margin, so both keep
        // whatever an earlier bind left on this holder.
        if(holder.lblStatus.getText().equals("Parked")){
            holder.lblAddress.setVisibility(View.VISIBLE);
            holder.ll_Address.setVisibility(View.VISIBLE);
            holder.ll_Distance_layout.setVisibility(View.GONE);
            holder.ll_topspeed_layout.setVisibility(View.GONE);
            holder.ll_avgspeed_layout.setVisibility(View.GONE);
            holder.imgStatus.setImageResource(R.drawable.ic_baseline_local_parking_24);
            holder.rl_bg_circle.setBackgroundResource(R.drawable.parking_circle);
        }
    }




    @Override
    public int getItemCount() {
        // Guards against a null list, though the constructor always creates one.
        return null != filterList ? filterList.size() : 0;
    }

    /**
     * Matches on a new thread and refills filterList on the UI thread. It keeps entries whose
     * duration contains text, ignoring case; null or empty text restores every entry.
     */
    public void filter(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HistoryReportBAL> result = new ArrayList<HistoryReportBAL>();

                // TextUtils.isEmpty covers null and "", and either brings back every entry.
                if(TextUtils.isEmpty(text)){

                    result.addAll(listItems);
                } else{

                    for(HistoryReportBAL order: listItems ){
                        // Both sides are lowercased, so text "Min" keeps a duration of "12 min".
                        // Each duration must be non-null.
                        if(order.duration.toLowerCase().contains(text.toLowerCase())){
                            result.add(order);
                        }

                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();

                    }
                });
            }
        }).start();
    }

    /**
     * Loads drawable id, converts it to a bitmap and gives CommonMethods.replaceColor the fixed
     * source colour #FF0FAF84 and the status colour. Its result becomes the marker. Each
     * preference code must parse as a decimal int, for example -16711936 for opaque green. Any
     * other text throws NumberFormatException.
     */
    private BitmapDescriptor getBitmapDescriptor(int id,String Status) {
        Drawable vectorDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = mContext.getDrawable(id);
        }
        // The drawable and the canvas bitmap are both sized 50 by 100 pixels.
        vectorDrawable.setBounds(0, 0, 50, 100);
        Bitmap bm = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        int color = 0;
        // Matching is exact and case-sensitive. Any other status, Moving included, takes the
        // running colour.
        if(Status.equals("Offline")){
            color = Integer.parseInt(prefManager.getOfflinecolorcode());
        }else if(Status.equals("Idle")){
            color = Integer.parseInt(prefManager.getIdlecolorcode());
        }else if(Status.equals("Parked")){
            color = Integer.parseInt(prefManager.getParkedcolorcode());
        }else{
            color = Integer.parseInt(prefManager.getRunningcolorcode());
        }

        Bitmap bitmap = CommonMethods.convertDrawableToBitmap(vectorDrawable);
        Bitmap bitmap1 = CommonMethods.replaceColor(bitmap ,Color.parseColor("#FF0FAF84"),color);

        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap1);
    }
}
