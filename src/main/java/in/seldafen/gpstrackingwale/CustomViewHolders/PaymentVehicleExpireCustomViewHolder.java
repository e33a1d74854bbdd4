/*
 * Shows one vehicle row in the expiry list and lets the user add or remove that vehicle in a local
 * renewal list kept in the SQLite table RenewalDetail. Renew inserts the row's displayed values,
 * and Add deletes every entry with this VehicleID. Each handler swaps the two buttons so that only
 * the opposite action is offered. When Utils.FromActivity is "PaymentVehicleDetails", both buttons
 * are hidden and the row is read-only. Each holder opens its own handle on the GPSTRACKINGWALE
 * database.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.DataBaseHelper;
import in.seldafen.gpstrackingwale.utility.Utils;

public class PaymentVehicleExpireCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RecyclerViewClickListener mListener;
    public TextView VehicleName;
    public TextView VehicleNo;
    public TextView InstallDate;
    public TextView ExpireDate;
    public TextView VehicleID;
    Button btnRenew;
    Button btnAdd;
    String Mode;
    public TextView Amount;
    DataBaseHelper dataBaseHelper;
    /**
     * openOrCreateDatabase creates the database file if it is absent, but the RenewalDetail table
     * must already exist or execSQL throws SQLException.
     */
    SQLiteDatabase mDatabase;
    public PaymentVehicleExpireCustomViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
        super(itemView);

        mListener = listener;
        itemView.setOnClickListener(this);

        dataBaseHelper= new DataBaseHelper();
        mDatabase = itemView.getContext().openOrCreateDatabase("GPSTRACKINGWALE", Context.MODE_PRIVATE, null);
        VehicleName = (TextView) itemView.findViewById(R.id.VehicleName);
        VehicleNo = (TextView) itemView.findViewById(R.id.VehicleNo);
        InstallDate = (TextView) itemView.findViewById(R.id.InstallDate);
        ExpireDate = (TextView) itemView.findViewById(R.id.ExpireDate);
        VehicleID = (TextView) itemView.findViewById(R.id.VehicleID);
        btnRenew = itemView.findViewById(R.id.btnRenew);
        btnAdd = itemView.findViewById(R.id.btnAdd);
        Amount = (TextView) itemView.findViewById(R.id.Amount);

        // Read once at construction and must be non-null; holders built while it names the details
        // screen never show either button.
        if (Utils.FromActivity.equals("PaymentVehicleDetails")) {
            btnAdd.setVisibility(View.GONE);
            btnRenew.setVisibility(View.GONE);
        }

        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                              // Bound parameters take their values as text straight from the row's
                              // TextViews, so the table stores exactly what is displayed.
                              String s="INSERT INTO RenewalDetail  \n" +
                        "(VehicleID, VehicleName, InstallationDate,ExpireDate,Amount)\n" +
                        "VALUES \n" +
                        "(?,?,?,?,?);";

                mDatabase.execSQL(s, new Object[]{VehicleID.getText().toString(),
                                  VehicleName.getText().toString(),
                                  InstallDate.getText().toString(),
                    ExpireDate.getText().toString(),
                                  Amount.getText().toString()});
                Log.d("check",s);
                // Hiding Renew after the insert stops this row from inserting the same vehicle
                // twice through repeated taps.
                btnRenew.setVisibility(View.GONE);
                btnAdd.setVisibility(View.VISIBLE);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes every RenewalDetail entry for this VehicleID, including duplicates added
                // from other rows.
                String s2="Delete From RenewalDetail where VehicleID=? ";

                mDatabase.execSQL(s2, new Object[]{VehicleID.getText().toString()});
                btnRenew.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View view) {
        mListener.onClick(view, getAdapterPosition());
    }


}
