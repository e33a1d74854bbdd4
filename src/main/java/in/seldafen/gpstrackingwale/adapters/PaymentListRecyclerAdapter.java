/*
 * Shows payment history rows in a RecyclerView and marks each one by its status: red with the PDF
 * button hidden for pending payments, green with the button shown otherwise. The caller's list is
 * the search source and a copied list backs the rows. filter matches paid date or invoice type on
 * a worker thread and swaps in the result on the UI thread through the Activity context.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.PaymentListBAL;
import in.seldafen.gpstrackingwale.CustomViewHolders.PaymentListCustomViewHolder;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentListRecyclerAdapter extends RecyclerView.Adapter<PaymentListCustomViewHolder> {

    private Context mContext;
    private List<PaymentListBAL> listItems,filterList;
    private RecyclerViewClickListener mListener;
    String address;
    public static double lat,log;

    public PaymentListRecyclerAdapter(Context mContext, List<PaymentListBAL> listItems, RecyclerViewClickListener mListener) {
        // Kept by reference for searching; rows and the count come from the separate copy filled
        // below.
        this.listItems = listItems;
        this.mContext = mContext;
        this.mListener=mListener;
        this.filterList=new ArrayList<PaymentListBAL>();
        filterList.addAll(listItems);
    }

    @NonNull
    @Override
    public PaymentListCustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_paymentlist_row_item, null);
        PaymentListCustomViewHolder viewHolder=new PaymentListCustomViewHolder(v,mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentListCustomViewHolder holder, final int position) {
        // Position indexes the filtered copy, so bound rows follow the current search.
        PaymentListBAL paymentListBAL = filterList.get(position);
        holder.tvPaidDate.setText(paymentListBAL.paiddate);
        holder.tvFinalAmount.setText(paymentListBAL.finalamount);
        holder.tvRemarks.setText(paymentListBAL.remarks);
        // The prefix is for display only; the check below compares the raw status value.
        holder.tvStatus.setText("Payment: "+paymentListBAL.status);
        holder.tvPaymentID.setText(paymentListBAL.paymentid);
        holder.tvInvType.setText(paymentListBAL.invtype);

        // Only the exact, case-sensitive "Pending" hides the PDF button and colours the row red;
        // "pending", "Paid" or any other value shows the button in green. Both branches set the
        // visibility and both colours, so a recycled row never keeps the previous item's look. A
        // null status would throw here.
        if(paymentListBAL.status.equals("Pending")){
            holder.btnDownloadPDF.setVisibility(View.GONE);
            holder.tvStatus.setTextColor(Color.parseColor("#F44336"));
            holder.imgPaymentStatus.setBackgroundColor(Color.parseColor("#F44336"));
        }else{
            holder.btnDownloadPDF.setVisibility(View.VISIBLE);
            holder.tvStatus.setTextColor(Color.parseColor("#4CAF50"));
            holder.imgPaymentStatus.setBackgroundColor(Color.parseColor("#4CAF50"));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed copy, not the full list.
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
                final List<PaymentListBAL> result = new ArrayList<PaymentListBAL>();
                if(TextUtils.isEmpty(text)){
                    result.addAll(listItems);
                }else{
                    for(PaymentListBAL item : listItems){
                        // A row matches if either the paid date or the invoice type contains the
                        // text, ignoring case. For example, "ren" matches an invoice type of
                        // "Renewal" whatever the date. Empty or null text keeps every row.
                        if(item.paiddate.toLowerCase().contains(text.toLowerCase()) || item.invtype.toLowerCase().contains(text.toLowerCase())){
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
