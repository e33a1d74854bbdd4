/*
 * Turns a latitude/longitude pair into a formatted address through the Google Geocoding web
 * service. getFromLocation starts a DownloadRawData task and waits for it. The task's background
 * thread calls retrieveData, which builds the request URL, reads the whole HTTP body, parses the
 * JSON and returns the first result's formatted_address. While parsing, that result's components
 * are also copied into the instance's address fields. Any failure ends in an empty string rather
 * than an exception.
 */
package in.seldafen.gpstrackingwale.utility;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import in.seldafen.gpstrackingwale.activities.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyGeocoder {
/**
 * Filled from the latest successful lookup and never reset, so a component missing from a later
 * result keeps its earlier value.
 */
String address1 = "", address2 = "", city = "", state = "", country = "", county = "", PIN = "";
public static String TAG = "MyGeocoder";



    private String createUrl(double lat,double lng) throws UnsupportedEncodingException {
        //https://maps.googleapis.com/maps/api/geocode/json?latlng=40.714224,-73.961452&key=YOUR_API_KEY

        return "https://maps.googleapis.com/maps/api/geocode/json?latlng="+lat+","+lng+"&key="+LoginActivity.gkey;
    }


    private URL buildUrl(double lat,double lng) {
        URL url = null;
        try {
            Log.w(TAG, "buildUrl: "+createUrl(lat,lng));
            url = new URL(createUrl(lat,lng));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "can't construct location object");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Null when the string is not a valid URL; retrieveData then throws on it and returns an
        // empty string.
        return url;
    }
    private String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = urlConnection.getInputStream();

            Scanner scanner = new Scanner(in);
            // \A matches only at the start of input, so the single token is the whole response
            // body. An empty body gives null.
            scanner.useDelimiter("\\A");

            boolean hasInput = scanner.hasNext();
            if (hasInput) {
                return scanner.next();
            } else {
                return null;
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    private String retrieveData(double lat,double lng) {

        String Address = "";
        try {
            URL url = buildUrl(lat,lng);
            String jsonResponse;
            jsonResponse = getResponseFromHttpUrl(url);

            // Handle the result here
            JSONObject response = new JSONObject(jsonResponse);

            // Any status other than OK skips parsing and leaves Address empty.
            if (response.getString("status").equalsIgnoreCase("OK")) {
                // An OK status with an empty results array makes getJSONObject(0) throw, which the
                // catch below turns into an empty string.
                JSONArray results = response.getJSONArray("results");

                // Use the first result
                JSONObject result = results.getJSONObject(0);
                JSONArray addressComponents = result.getJSONArray("address_components");
                String formattedAddress = result.getString("formatted_address");
                for (int j = 0; j < addressComponents.length(); j++) {
                    JSONObject addressObj = addressComponents.getJSONObject(j);
                    String long_name = addressObj.getString("long_name");
                    // Only the first type of each component is matched. A component whose first
                    // type is none of those below changes nothing.
                    String types = addressObj.getJSONArray("types").getString(0);

                    if (TextUtils.isEmpty(long_name))
                        continue;
                    // street_number sets address1 to the number plus a space, and route appends to
                    // it. With components 12 then Main Street in that order, address1 becomes 12
                    // Main Street. A route seen before street_number is overwritten.
                    if (types.equalsIgnoreCase("street_number")) {
                        address1 = long_name + " ";
                        continue;
                    } else if (types.equalsIgnoreCase("route")) {
                        address1 = address1 + long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("sublocality")) {
                        address2 = long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("locality")) {
                        city = long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("administrative_area_level_2")) {
                        county = long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("administrative_area_level_1")) {
                        state = long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("country")) {
                        country = long_name;
                        continue;
                    } else if (types.equalsIgnoreCase("postal_code")) {
                        PIN = long_name;
                        continue;
                    }
                }
                // Set only after the loop, so an exception inside the loop still returns an empty
                // string.
                Address = formattedAddress;
            }

        } catch (Exception ex) {
            // Catches every exception, including a null URL or body and missing JSON keys; the
            // method then returns the empty string.
            ex.printStackTrace();
        }
        return Address;
    }

        public String getFromLocation(LatLng latLng){

            String Address ="";

            try {
                // execute runs doInBackground on a background thread. get blocks the calling
                // thread until retrieveData returns.
                Address = new DownloadRawData().execute(latLng).get();
            } catch (InterruptedException e) {
                // An interrupted or failed wait leaves Address empty.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "getFromLocation: "+Address);

            return Address;
        }

private class DownloadRawData extends AsyncTask<LatLng, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... param) {

            // Only the first LatLng passed is geocoded.
            String data = retrieveData(param[0].latitude,param[0].longitude);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    }
