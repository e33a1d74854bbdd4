/*
 * Shows one payment row and, when its download button is tapped, asks the server to generate a
 * receipt for the payment ID shown in that row, then hands the returned file to the system
 * DownloadManager. Taps on the whole row go to the shared RecyclerViewClickListener with the
 * adapter position. PaymentID is copied from the row at click time and read later by getParams
 * when Volley builds the request body, so the two share state across the async call. Path is
 * written only by a successful response, and showPdf reads it, so showPdf depends on an earlier
 * successful reply.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Receives taps on the whole row; onClick calls it without a null check, so the adapter must
     * pass a non-null listener.
     */
    private RecyclerViewClickListener mListener;

    public TextView tvPaidDate;
    public TextView tvFinalAmount;
    public TextView tvRemarks;
    public TextView tvStatus;
    public TextView tvPaymentID;
    public TextView tvInvType;
    public Button btnDownloadPDF;
    public LinearLayout imgPaymentStatus;
    /**
     * Set by casting the item view's context, so the row must be inflated with an Activity context
     * or the constructor throws ClassCastException.
     */
    Activity activity;
    /**
     * Relative file path from the last successful GenerateInvoice reply; null until one arrives.
     */
    String Path;
    PrefManager prefManager;
    DownloadManager downloadManager;
    /**
     * Copied from tvPaymentID on each download tap and read when the request's params are built.
     */
    String PaymentID;
    public PaymentListCustomViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
        activity = (Activity) itemView.getContext();
        prefManager = new PrefManager(itemView.getContext());
        tvPaidDate = (TextView) itemView.findViewById(R.id.tvPaidDate);
        tvFinalAmount = (TextView) itemView.findViewById(R.id.tvFinalAmount);
        tvRemarks = (TextView) itemView.findViewById(R.id.tvRemarks);
        tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        tvPaymentID = (TextView) itemView.findViewById(R.id.tvPaymentID);
        tvInvType = (TextView) itemView.findViewById(R.id.tvInvType);
        btnDownloadPDF = (Button) itemView.findViewById(R.id.btnDownloadPDF);
        imgPaymentStatus = (LinearLayout) itemView.findViewById(R.id.imgPaymentStatus);

        btnDownloadPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the request carries whatever ID the recycled row shows now,
                // not the ID it was first bound with.
                PaymentID=tvPaymentID.getText().toString();
                GeneratePaymentReceipt();
            }
        });
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view, getAdapterPosition());
    }



    public void GeneratePaymentReceipt() {
        // Posts to Utils.url + "GenerateInvoice"; the handler expects a JSON array whose first
        // object has Result and, on success, FilePath.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GenerateInvoice",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that is not a JSON array leaves jsonArray null and is dropped
                        // without a message. Only the first element is read.
                        if(jsonArray != null && jsonArray.length()>0) {
                            Log.d("PartnerInfoRes::", String.valueOf(response));
                            try {
                                JSONObject json = jsonArray.getJSONObject(0);
                                // Only the string "1" counts as success; any other Result value is
                                // shown as-is in a toast.
                                if (json.getString("Result").equals("1")) {
                                    Path = json.getString("FilePath").toString();
                                    Log.d("PartnerInfoPath", Path);
                                    // Takes the segment after the first slash as the saved file
                                    // name, e.g. "Invoice/r1.pdf" gives "r1.pdf"; a path with no
                                    // slash throws ArrayIndexOutOfBoundsException, which the catch
                                    // below logs.
                                    String filename = Path.split("/")[1];

                                    // download the file
                                    Uri contentuir = Uri.parse(Utils.filepath + Path);
                                    Log.d("PdfFilePath", contentuir + "");
                                    String destination = Environment.DIRECTORY_DOWNLOADS;
                                    // Saves into the public Downloads folder under the same name;
                                    // a rejected URI shows a toast and returns 0 instead of
                                    // throwing.
                                    downloadFile(contentuir, destination, filename);
                                    // The dialog is built right after enqueueing, so it appears
                                    // before the download has finished.
                                    AlertDialog.Builder builder;
                                    // On API 21 and later the dialog uses the platform Material
                                    // alert theme; older devices get the default.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        builder = new AlertDialog.Builder(activity);
                                    }
                                    builder.setTitle("Download")
                                            .setIcon(R.drawable.ic_download)
                                            .setMessage("Invoice Generated.Please check in download folder.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setIcon(R.drawable.ic_download)
                                            .show();
                                } else {
                                    Toast.makeText(activity, json.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can return null and Log rejects a null message, so the log call is
                // wrapped.
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends one form field, Param, holding a JSON string, e.g. PaymentID 42 gives
                // {"PaymentID": "42"}.
                Map<String, String> Param = new HashMap<String, String>();
                Param.put("Param", "{\"PaymentID\": \""+PaymentID+"\"}");
                Log.d("param", Param.toString());
                return Param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The access token is read from PrefManager on every request, so a token refreshed
                // elsewhere is picked up.
                params.put("AccessToken",prefManager.getAccesstoken());
                return params;
            }
        };
        // Timeout 600000 ms (ten minutes) with one retry; with multiplier 1.0 Volley doubles the
        // timeout, so the retry waits 1200000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
        // Queued under the tag "PaymentList" through the app-wide request queue.
        App.getAppInstance().addToRequestQueue(stringRequest, "PaymentList");
    }

    /**
     * Opens the file under external storage at GPSTrackingWale/Path in a PDF viewer; Path must
     * already be set by a successful reply.
     */
    public void showPdf() {
        File file = new File(Environment.getExternalStorageDirectory() + "/"+"GPSTrackingWale" + "/"+Path);
        Log.d("CheckPath",""+file);
        PackageManager packageManager = activity.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri path = Uri.fromFile(file);
        intent.setDataAndType(path, "application/pdf");
        activity.startActivity(intent);
    }


        /**
         * Enqueues a PDF download and returns its ID, or 0 when DownloadManager.Request rejects
         * the URI with IllegalArgumentException, as it does for schemes other than http and https.
         */
        private long downloadFile(Uri uri, String destinationPath, String name) {

        downloadManager =(DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadID=0;
        try {


            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(name);
            request.setDescription("Your file is downloading");
            // The notification stays visible after the download completes so the user can open the
            // file from it.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(destinationPath, name);
            request.allowScanningByMediaScanner();
            request.setMimeType("application/pdf");
            downloadID = downloadManager.enqueue(request);



        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, "Download link is broken or not availale for download", Toast.LENGTH_SHORT).show();
            Log.d("Error","Line no: 455,Method: downloadFile: Download link is broken");
        }

        return downloadID;
    }



}
