/*
 * Lists vehicles whose subscription is expiring, binding name, number, install and expiry dates,
 * id and amount to RecyclerView rows. The caller's list is kept as the search source and a
 * separate copy is displayed. filter narrows that copy by vehicle name on a worker thread and
 * applies the matches on the UI thread through the Activity context.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.PaymentVehicleExpireBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.PaymentVehicleExpireCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentVehicleExpireRecyclerAdapter extends RecyclerView.Adapter<PaymentVehicleExpireCustomViewHolder> {

    private Context mContext;
    private List<PaymentVehicleExpireBAL> listItems,filterList;
    private RecyclerViewClickListener mListener;

    public PaymentVehicleExpireRecyclerAdapter(Context mContext, List<PaymentVehicleExpireBAL> listItems, RecyclerViewClickListener mListener) {
        // Held by reference. Edits to the caller's list appear only after the next filter call
        // rebuilds the copy.
        this.listItems = listItems;
        this.mContext = mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<PaymentVehicleExpireBAL>();
        filterList.addAll(listItems);
    }

    @NonNull
    @Override
    public PaymentVehicleExpireCustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_payment_expire_vehicle_row_item, null);
        PaymentVehicleExpireCustomViewHolder viewHolder=new PaymentVehicleExpireCustomViewHolder(v,mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentVehicleExpireCustomViewHolder holder, final int position) {
        // Position indexes filterList. Every view is set on each bind, so a recycled holder shows
        // only this item.
        PaymentVehicleExpireBAL paymentVehicleExpireBAL = filterList.get(position);
        holder.VehicleName.setText(paymentVehicleExpireBAL.vehiclename);
        holder.VehicleNo.setText(paymentVehicleExpireBAL.vehicleno);
        holder.InstallDate.setText(paymentVehicleExpireBAL.installdate);
        holder.ExpireDate.setText(paymentVehicleExpireBAL.expiredate);
        holder.VehicleID.setText(paymentVehicleExpireBAL.vehicleid);
        holder.Amount.setText(paymentVehicleExpireBAL.amount);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed copy, which equals listItems until a search narrows it.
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
                final List<PaymentVehicleExpireBAL> result = new ArrayList<PaymentVehicleExpireBAL>();
                // Null or empty text restores all vehicles. Otherwise vehiclename is matched
                // case-insensitively as a substring; for example, "bolero" matches "Mahindra
                // Bolero". A null vehiclename would throw.
                if(TextUtils.isEmpty(text)){
                    result.addAll(listItems);
                }else{
                    for(PaymentVehicleExpireBAL item : listItems){
                        if(item.vehiclename.toLowerCase().contains(text.toLowerCase())){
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
