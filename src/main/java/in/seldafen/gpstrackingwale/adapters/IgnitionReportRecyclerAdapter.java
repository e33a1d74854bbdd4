/*
 * Shows ignition report entries with status, date, coordinates, duration and an address looked up
 * from the coordinates when a row is bound. Rows come from filterList, copied from the
 * constructor's list. filter rebuilds it on a background thread, matching on status, and swaps it
 * in on the UI thread. onBindViewHolder calls getAddress, so each bound row with coordinates makes
 * one Geocoder request on the binding thread.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.IgnitionReportBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.IgnitionReportCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IgnitionReportRecyclerAdapter extends RecyclerView.Adapter<IgnitionReportCustomViewHolder>{
    private Context mContext;
    private List<IgnitionReportBAL> listItems;
    private RecyclerViewClickListener mListener;
    private List<IgnitionReportBAL> filterList;
    /**
     * Shared by the adapter and overwritten by every getAddress call.
     */
    String address;

    public static double log=0.0;
    public static double lat=0.0;
    Animation animBlink;
    /**
     * mContext must be an Activity, because filter casts it for runOnUiThread. listItems must be
     * non-null.
     */
    public IgnitionReportRecyclerAdapter(Context mContext, List<IgnitionReportBAL> listItems, RecyclerViewClickListener mListener) {
        this.listItems = listItems;
        this.mContext=mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<>();
        this.filterList.addAll(this.listItems);
    }

    @Override
    public IgnitionReportCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent here means the row root's XML layout params are not applied.
        View alllayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_report_ignitionreport_ignition_row_item, null);

        return new IgnitionReportCustomViewHolder(alllayout, mListener);
    }

    @Override
    public void onBindViewHolder(IgnitionReportCustomViewHolder holder, int position) {
        // position counts within filterList, the filtered view, not listItems.
        IgnitionReportBAL ilt=filterList.get(position);
        holder.tvStatus.setText(ilt.status);
        holder.tvDate.setText(ilt.date);
        holder.tvLatitude.setText(ilt.latitute);
        holder.tvLongitude.setText(ilt.longitude);
        holder.tvDuration.setText(ilt.duration);

        // The lookup runs only when both coordinates are non-empty. Otherwise tvAddress is
        // cleared. Each lookup runs inside the bind call itself.
        if (!ilt.latitute.equals("") && !ilt.longitude.equals("")){
            holder.tvAddress.setText(getAddress(ilt.latitute,ilt.longitude));
        } else {
            holder.tvAddress.setText("");
        }

    }

    /**
     * Returns the first address line for the coordinates, or an empty text with no match or an
     * IOException. Non-numeric input throws NumberFormatException, which is not caught.
     */
    public String getAddress(String latitute, String longitude) {
        Geocoder geocoder;
        geocoder = new Geocoder(mContext, Locale.getDefault());
        // The reset stops a row with no match from showing the address of the row bound before it.
        address = "";
        try {
            // Asks for at most one match, so only the closest result's first line is used.
            List<Address> listAddresses = geocoder.getFromLocation(Double.parseDouble(String.valueOf(latitute)),
                    Double.parseDouble(String.valueOf(longitude)), 1);

            if (listAddresses.size() > 0) {
                address = listAddresses.get(0).getAddressLine(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, though the constructor always creates one.
        return null != filterList ? filterList.size() : 0;
    }

    /**
     * Matches on a new thread and refills filterList on the UI thread. It keeps entries whose
     * status contains text, ignoring case; null or empty text restores every entry.
     */
    public void filter(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IgnitionReportBAL> result = new ArrayList<IgnitionReportBAL>();

                // TextUtils.isEmpty is true for null and "", and either restores every entry.
                if(TextUtils.isEmpty(text)){

                    result.addAll(listItems);
                } else{

                    for(IgnitionReportBAL order: listItems ){
                        // Both sides are lowercased, so text "on" keeps a status of "ON". Each
                        // status must be non-null.
                        if(order.status.toLowerCase().contains(text.toLowerCase())){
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
}
