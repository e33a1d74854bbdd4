/*
 * Builds the renewal cart from the local RenewalDetail table. Each row becomes a
 * PaymentCartVehicleBAL whose next expiry is its stored ExpireDate moved forward by
 * zzPlanSelectActivity.Validity months. The plan's static values are read once in onCreate, so
 * they must be set before this screen opens. The total is the plan charge times the number of
 * rows, and the list's click listener does nothing.
 */
package in.seldafen.gpstrackingwale.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.BAL.PaymentCartVehicleBAL;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.PaymentCartRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The renewal cart: the vehicles picked in RenewalDetail with the plan chosen in
 * zzPlanSelectActivity (its statics Validity, ValidityMonth and Charges). Each vehicle's new expiry
 * is its expiry plus the plan's total months, its amount the plan's charges. Nothing is paid here.
 */
public class zzPaymentActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    TextView tvPlanDetail, tvTotalAmount;
    SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cart);
        Utils.FromActivity = "";
        Toolbar app_bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(app_bar);
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPlanDetail = (TextView) findViewById(R.id.tvPlanDetail);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ArrayList<PaymentCartVehicleBAL> cartList = new ArrayList<>();
        // Opens the app's private SQLite database, creating it if absent. An empty RenewalDetail
        // table gives an empty cart and a total of 0.
        mDatabase = openOrCreateDatabase("GPSTRACKINGWALE", MODE_PRIVATE, null);
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM RenewalDetail", null);
        while (cursor.moveToNext()) {
            String ExpireDate = cursor.getString(cursor.getColumnIndex("ExpireDate"));
            // The calendar starts at the current time. If ExpireDate fails to parse, it stays
            // there, so the next expiry becomes today plus the plan months.
            Calendar nextExpiry = Calendar.getInstance();
            try {
                nextExpiry.setTime(sdf.parse(ExpireDate));
            } catch (ParseException e) {
                Log.d("ExpireDate", "" + e);
            }
            // Adding months clamps the day to the target month's length; for example, the 31st
            // plus one month landing in a 30-day month gives the 30th.
            nextExpiry.add(Calendar.MONTH, zzPlanSelectActivity.Validity);
            PaymentCartVehicleBAL data = new PaymentCartVehicleBAL();
            data.setData(String.valueOf(cursor.getInt(cursor.getColumnIndex("VehicleID"))),
                    cursor.getString(cursor.getColumnIndex("VehicleName")), cursor.getString(cursor.getColumnIndex("Amount")),
                    cursor.getString(cursor.getColumnIndex("InstallationDate")), ExpireDate,
                    sdf.format(nextExpiry.getTime()), zzPlanSelectActivity.Charges);
            cartList.add(data);
        }
        cursor.close();

        // Charges must be a plain number string, or parseDouble throws. For example, charges "499"
        // with 3 rows gives 1497.00. The per-row Amount column is not part of this total.
        double total = Double.parseDouble(zzPlanSelectActivity.Charges) * cartList.size();
        tvPlanDetail.setText(getString(R.string.cart_plan_summary, zzPlanSelectActivity.ValidityMonth, zzPlanSelectActivity.Validity, zzPlanSelectActivity.Charges));
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        tvTotalAmount.setText(getString(R.string.cart_total_amount, String.format(Locale.US, "%.2f", total), cartList.size()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new PaymentCartRecyclerAdapter(this, cartList, (view, position) -> {
        }));
    }
}
