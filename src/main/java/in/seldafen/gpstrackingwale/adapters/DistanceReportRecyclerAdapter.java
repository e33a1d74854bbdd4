/*
 * Shows distance report rows in a RecyclerView, each with a device id and a total distance, drawn
 * from filterList. filterList is a copy of the list handed to the constructor. filter rebuilds it
 * on a background thread and swaps it in on the UI thread, so listItems itself is never changed.
 * getAddress does reverse geocoding, but no method in this class calls it.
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

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.DistanceReportBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.DistanceReportCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DistanceReportRecyclerAdapter extends RecyclerView.Adapter<DistanceReportCustomViewHolder>{
    private Context mContext;
    private List<DistanceReportBAL> listItems;
    private RecyclerViewClickListener mListener;
    /**
     * Rows are drawn only from this list, and listItems stays the full source, so a later filter
     * can widen the result again.
     */
    private List<DistanceReportBAL> filterList;
    String address;

    public static double log=0.0;
    public static double lat=0.0;
    /**
     * mContext must be an Activity, because filter casts it to call runOnUiThread. listItems must
     * be non-null, since addAll reads it here.
     */
    public DistanceReportRecyclerAdapter(Context mContext, List<DistanceReportBAL> listItems, RecyclerViewClickListener mListener) {
        this.listItems = listItems;
        this.mContext=mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<>();
        this.filterList.addAll(this.listItems);
    }

    @Override
    public DistanceReportCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params on the XML root are not applied to the row.
        View alllayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_report_distancereport_list, null);
        return new DistanceReportCustomViewHolder(alllayout, mListener);
    }

    @Override
    public void onBindViewHolder(DistanceReportCustomViewHolder holder, int position) {
        DistanceReportBAL ilt=filterList.get(position);
        holder.tvDeviceID.setText(ilt.deviceid);
        holder.tvTotalDistance.setText(ilt.totdistance);
    }

    /**
     * Turns one coordinate pair into the first address line of the closest match, or an empty
     * text with no match or an IOException.
     */
    public String getAddress(String latitute, String longitude) {
        Geocoder geocoder;
        geocoder = new Geocoder(mContext, Locale.getDefault());
        // address is a field reset on every call, so a failed or empty lookup returns "" and not
        // the previous result.
        address = "";
        try {
            // Asks for at most one match. A non-numeric latitude or longitude throws
            // NumberFormatException, which the IOException catch does not handle.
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
     * Matches on a new thread and refills filterList on the UI thread. It keeps items whose
     * totdistance contains text, ignoring case; null or empty text restores every item.
     */
    public void filter(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DistanceReportBAL> result = new ArrayList<DistanceReportBAL>();

                // TextUtils.isEmpty is true for both null and "", so either restores the full
                // list.
                if (TextUtils.isEmpty(text)) {

                    result.addAll(listItems);
                }

                else {

                    for (DistanceReportBAL order : listItems) {
                        // Both sides are lowercased, so text "KM" keeps a totdistance of "12.5
                        // km". Each totdistance must be non-null here.
                        if (order.totdistance.toLowerCase().contains(text.toLowerCase())) {
                            result.add(order);
                        }

                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place, and notifyDataSetChanged then
                        // redraws every row from the new contents.
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();

                    }
                });
            }
        }).start();
    }
}
