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

import in.seldafen.gpstrackingwale.BAL.AcReportBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.AcReportCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows AC report rows from a filtered copy of the caller's list. The full list is kept so
 * clearing the search restores it.
 */
public class AcReportRecyclerAdapter extends RecyclerView.Adapter<AcReportCustomViewHolder> {

    private List<AcReportBAL> listItems;
    private List<AcReportBAL> filterList;
    private Context mContext;
    private RecyclerViewClickListener mListener;
    public static double lat, log;
    String address;

    public AcReportRecyclerAdapter(Context context, List<AcReportBAL> itemList, RecyclerViewClickListener listener) {
        this.listItems = itemList;
        this.mContext = context;
        this.mListener = listener;
        // The copy lets filtering clear and refill the displayed rows without touching the
        // caller's list.
        filterList = new ArrayList<AcReportBAL>();
        filterList.addAll(listItems);
    }

    @Override
    public AcReportCustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View vehicleListView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.fragment_report_acreport_row_item, null);
        AcReportCustomViewHolder acReportCustomViewHolder = new AcReportCustomViewHolder(vehicleListView, mListener);
        return acReportCustomViewHolder;
    }

    @Override
    public void onBindViewHolder(final AcReportCustomViewHolder acReportCustomViewHolder, final int i) {

        AcReportBAL acReportBAL = filterList.get(i);

        acReportCustomViewHolder.tvStatus.setText(acReportBAL.status);
        acReportCustomViewHolder.tvDate.setText(acReportBAL.date);
        acReportCustomViewHolder.tvLatitude.setText(acReportBAL.latitute);
        acReportCustomViewHolder.tvLongitude.setText(acReportBAL.longitude);
        acReportCustomViewHolder.tvDuration.setText(acReportBAL.duration);


        // A lookup runs only when both coordinates are non-empty; otherwise the address view is
        // cleared.
        if (!acReportBAL.latitute.equals("") && !acReportBAL.longitude.equals("")) {
            // The Geocoder call runs inside bind, on the thread that binds the row.
            String address = getAddress(acReportBAL.latitute, acReportBAL.longitude);
            acReportCustomViewHolder.tvAddress.setText(address);
        } else {
            acReportCustomViewHolder.tvAddress.setText("");
        }
    }

    /**
     * Returns the first address line of the first match. With no match or an IOException it
     * returns an empty text.
     */
    public String getAddress(String deviceLatitute, String deviceLongitute) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        address = "";
        try {
            // Non-numeric coordinate text throws NumberFormatException, which this catch does not
            // handle.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(String.valueOf(deviceLatitute)), Double.parseDouble(String.valueOf(deviceLongitute)), 1);
            if (addresses.size() > 0) {
                 address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public int getItemCount() {
        return (null != filterList ? filterList.size() : 0);
    }

    /**
     * Matches on duration, ignoring case, and empty text restores every row. The notify is posted
     * through the context, so mContext must be an Activity.
     */
    public void filter(final String text) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Collect the matches in a new list; filterList is changed only on the UI thread
                final List<AcReportBAL> result = new ArrayList<AcReportBAL>();
                // If there is no search value, then add all original list items to it
                if (TextUtils.isEmpty(text)) {
                    result.addAll(listItems);
                } else {
                    // Iterate in the original List and add the matches to it...
                    for (AcReportBAL item : listItems) {
                        if (item.duration.toLowerCase().contains(text.toLowerCase())) {
                            // Adding Matched items
                            result.add(item);
                        }
                    }
                }
                // Set on UI Thread
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // Notify the List that the DataSet has changed...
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
