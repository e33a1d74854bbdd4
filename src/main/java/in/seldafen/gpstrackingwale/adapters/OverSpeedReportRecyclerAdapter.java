/*
 * Shows overspeed report rows (speed, date and coordinates) in a RecyclerView and fills each row's
 * address by reverse geocoding its coordinates during bind. The caller's list is the search
 * source, and a separate copy backs the rows. filter matches on the speed text in a background
 * thread and applies the result on the UI thread through the Activity context.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.OverSpeedReportBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.OverSpeedReportCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OverSpeedReportRecyclerAdapter extends RecyclerView.Adapter<OverSpeedReportCustomViewHolder> {

    private Context mContext;
    private List<OverSpeedReportBAL> listItems,filterList;
    private RecyclerViewClickListener mListener;
    /**
     * Working field that getAddress resets and fills; between calls it holds the last address
     * looked up.
     */
    String address;
    public static double lat,log;
    Animation animBlink;

    public OverSpeedReportRecyclerAdapter(Context mContext, List<OverSpeedReportBAL> listItems, RecyclerViewClickListener mListener) {
        // Kept by reference for searching; the displayed rows come from the copy made below.
        this.listItems = listItems;
        this.mContext = mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<OverSpeedReportBAL>();
        filterList.addAll(listItems);
    }

    @NonNull
    @Override
    public OverSpeedReportCustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_report_overspeedreport_row_item, null);
        OverSpeedReportCustomViewHolder viewHolder=new OverSpeedReportCustomViewHolder(v,mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final OverSpeedReportCustomViewHolder holder, final int position) {
        // Position indexes filterList, so bound rows follow the current search.
        OverSpeedReportBAL overSpeedReportBAL = filterList.get(position);
        holder.tvSpeed.setText(overSpeedReportBAL.speed);
        holder.tvDate.setText(overSpeedReportBAL.date);
        holder.tvLatitude.setText(overSpeedReportBAL.latitute);
        holder.tvLongitude.setText(overSpeedReportBAL.longitude);

        // The reverse lookup runs only when both coordinate strings are non-empty. Otherwise
        // tvAddress is cleared.
        if(!overSpeedReportBAL.latitute.equals("") && !overSpeedReportBAL.longitude.equals("")){
            // getAddress runs synchronously inside the bind, so binding this row waits for its
            // Geocoder lookup to return.
            holder.tvAddress.setText(getAddress(overSpeedReportBAL.latitute,overSpeedReportBAL.longitude));
        } else {
            holder.tvAddress.setText("");
        }
    }

    public String getAddress(String latitude, String longitude) {
        // Uses the device's default locale for the returned address text.
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        address = "";
        try {
            // Only IOException is caught, so a non-numeric coordinate string makes parseDouble
            // throw NumberFormatException out of the bind. String.valueOf hands a String back
            // unchanged, except that null becomes "null", which also fails to parse.
            double latitute = Double.parseDouble(String.valueOf(latitude));
            double longitude1 = Double.parseDouble(String.valueOf(longitude));
            // Requests at most one match, so only the first address line of that single result is
            // used.
            List<Address> addressList = geocoder.getFromLocation(latitute, longitude1, 1);
            // An empty result or an IOException leaves the address field empty, and the method
            // returns that.
            if (addressList.size() > 0) {
                address = addressList.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public int getItemCount() {
        // Counts the displayed copy, which matches listItems until a search narrows it.
        return filterList != null ? filterList.size() : 0;
    }

    /**
     * Search functionality
     * just call this when you need to search, and then it searches through list items that have
     * been copied from original list and show them
     */
    public void filter(final String text){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final List<OverSpeedReportBAL> result = new ArrayList<OverSpeedReportBAL>();
                // Empty or null text shows all rows. Otherwise the speed string is searched
                // case-insensitively as a substring, so "8" matches both "80" and "108".
                if(TextUtils.isEmpty(text)){
                    result.addAll(listItems);
                }else{
                    for(OverSpeedReportBAL item : listItems){
                        if(item.speed.toLowerCase().contains(text.toLowerCase())){
                            result.add(item);
                        }
                    }
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterList.clear();
                        filterList.addAll(result);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }
}
