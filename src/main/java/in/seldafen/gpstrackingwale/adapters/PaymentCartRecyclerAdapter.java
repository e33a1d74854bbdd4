/*
 * Lists vehicles in a payment cart, binding id, name, amounts, and install, expiry and
 * next-renewal dates to RecyclerView rows. It keeps the caller's list as the search source and a
 * copied list for display. filter narrows the rows by vehicle name on a worker thread and
 * publishes the matches on the UI thread through the Activity context.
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

import in.seldafen.gpstrackingwale.BAL.PaymentCartVehicleBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.PaymentCartCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentCartRecyclerAdapter extends RecyclerView.Adapter<PaymentCartCustomViewHolder> {
        private Context mContext;
        private List<PaymentCartVehicleBAL> listItems,filterList;
        private RecyclerViewClickListener mListener;

public PaymentCartRecyclerAdapter(Context mContext, List<PaymentCartVehicleBAL> listItems, RecyclerViewClickListener mListener) {
        // Held by reference. Changes the caller makes to this list reach the rows only when filter
        // rebuilds the copy.
        this.listItems = listItems;
        this.mContext = mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<PaymentCartVehicleBAL>(); // we copy the entire list to this one
        filterList.addAll(listItems);
        }

@NonNull
@Override
public PaymentCartCustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_payment_cart_row_item, null);
        PaymentCartCustomViewHolder viewHolder=new PaymentCartCustomViewHolder(v,mListener);
        return viewHolder;
        }

@Override
public void onBindViewHolder(@NonNull final PaymentCartCustomViewHolder holder, int position) {
    // Every field is set on each bind, so a recycled holder shows only this item's values.
    // nxtrenewal fills the view named for the next expiry date.
    PaymentCartVehicleBAL paymentCartVehicleBAL = filterList.get(position);
    holder.tvVehicleID.setText(paymentCartVehicleBAL.vehicleid);
    holder.tvVehicleName.setText(paymentCartVehicleBAL.vehiclename);
    holder.tvAmount.setText(paymentCartVehicleBAL.amount);
    holder.tvInstDate.setText(paymentCartVehicleBAL.instdate);
    holder.tvExpDate.setText(paymentCartVehicleBAL.expdate);
    holder.tvNxtExpDate.setText(paymentCartVehicleBAL.nxtrenewal);
    holder.tvFinalAmount.setText(paymentCartVehicleBAL.finalamount);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed copy, which equals listItems until a filter narrows it.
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
                final List<PaymentCartVehicleBAL> result = new ArrayList<PaymentCartVehicleBAL>();
                // Null or empty text restores the full cart. Otherwise vehiclename is matched
                // case-insensitively as a substring; for example, "swift" matches "Maruti Swift".
                // A null vehiclename would throw.
                if(TextUtils.isEmpty(text)){
                    result.addAll(listItems);
                }else{
                    for(PaymentCartVehicleBAL item : listItems){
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
