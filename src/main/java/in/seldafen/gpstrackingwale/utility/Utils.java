/*
 * Holds process-wide mutable static values (session strings, server and page URLs, an email
 * pattern) alongside small helpers: picking a map-marker drawable from vehicle type and status,
 * dp/px conversion, formatting elapsed seconds as text, and a compass bearing between two
 * coordinates. The static fields are shared by every caller and keep their last assigned value;
 * nothing in this class resets them. The dp/px helpers read display metrics through
 * PaytmAssist.getContext(), not through the context stored by setContext.
 */
package in.seldafen.gpstrackingwale.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.paytm.pgsdk.easypay.manager.PaytmAssist;

import in.seldafen.gpstrackingwale.R;

/**
 * This class is defined for usability of different methods
 */
public class Utils {
    public static boolean useDarkTheme = true;
    public static String AppName = "GPSTRACKINGWALE";
    /**
     * Session values start empty or "0" and stay that way until some caller assigns them; the IDs
     * are kept as strings, not numbers.
     */
    public static String ContactNo = "";
    public static String Role = "";
    public static String UserID = "0";
    public static String ID = "0";
    public static String MinSpeed = "0";
    public static String TermCondition = "http://tracker.example/terms_and_conditions.html";
    public static String PrivacyPolicy = "http://tracker.example/privacy_policy.html";
    public static String AboutUs = "http://tracker.example/Aboutus.aspx";
    public static String ContactUs = "http://tracker.example/ContactUs.aspx";
    public static String VehicleReminderTypeID = "1";
    public static String ServerCode = "0";
    public static String OTP = "";
    public static String FromActivity="";
    public static String APIType="UPI";
    public static String NotificationFrom = "Menu";
    public static String url = "http://api.tracker.example/service.asmx/";
    public static String filepath = "http://api.tracker.example/Uploads/";
    /**
     * The top-level part must be 2 to 4 letters followed by a word boundary, so an address ending
     * in a longer suffix such as ".museum" does not match.
     */
    public final static String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
    /**
     * Only setContext writes this field, and no method in this class reads it.
     */
    static Context context;

    public static void setContext(Context pContext) {
        context = pContext;
    }

    /**
     * Unlike most helpers here this is an instance method. Both switches match exact,
     * case-sensitive strings, so ("Bike", "Idle") gives bike_idle, while an unknown type or status
     * such as ("Car", "Stopped") keeps the new_car_small mipmap default. A null argument makes the
     * String switch throw NullPointerException.
     */
    public int GetMarkerImage(String sVehicleType, String sStatus) {
        int imgSrc = R.mipmap.new_car_small;
        switch (sVehicleType) {
            case "Car":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.car_running;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.car_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.car_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.car_offline;
                        break;
                }
                break;
            case "Bike":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.bike_running;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.bike_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.bike_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.bike_offline;
                        break;
                }
                break;
            case "Truck":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.truck_running;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.truck_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.truck_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.truck_offline;
                        break;
                }
                break;
            case "Bus":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.bus_running;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.bus_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.bus_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.bus_offline;
                        break;
                }
                break;
            case "Tempo":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.tempo_running;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.tempo_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.tempo_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.tempo_offline;
                        break;
                }
                break;
            case "SchoolBus":
                switch (sStatus) {
                    case "Moving":
                        imgSrc = R.drawable.schoolbus_moving;
                        break;
                    case "Parked":
                        imgSrc = R.drawable.schoolbus_parked;
                        break;
                    case "Idle":
                        imgSrc = R.drawable.schoolbus_idle;
                        break;
                    case "Offline":
                        imgSrc = R.drawable.schoolbus_offline;
                        break;
                }
                break;
        }
        return imgSrc;
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = PaytmAssist.getContext().getResources().getDisplayMetrics();
        // Scales by xdpi, the physical horizontal pixels per inch, over DENSITY_DEFAULT (160)
        // rather than by the logical density; with xdpi 320, 10 dp becomes round(10 * 2.0) = 20
        // px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * The inverse of dpToPx but not static; with xdpi 320, 21 px gives round(10.5) = 11 dp.
     * Because both directions round, a round trip can be off by one.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = PaytmAssist.getContext().getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Picks units by range and shows only the two largest: 45 gives "45 Secs.", 125 gives "2Mins,
     * 5 Secs.", 3725 gives "1Hrs, 2Mins.", and 90000 gives "1Days, 1Hrs.". A negative input falls
     * into the first branch and keeps its sign, since -5 % 60 is -5.
     */
    public static String DurationSince(int lSeconds) {
        int lSec = lSeconds;
        String sDuration = "";
        if (lSec < 60) {// less thn 1min
            sDuration = (lSec % 60) + " Secs.";
        } else {
            if (lSec < 60 * 60) { //less than 59m59s
                sDuration = (lSec / 60 % 60) + "Mins, ";
                sDuration += (lSec % 60) + " Secs.";
            } else {
                if (lSec < 86400) {    //less than 23H 59m
                    // Converts to whole minutes, dropping leftover seconds, so the hour and minute
                    // parts below are computed from minutes.
                    lSec = lSec / 60;
                    sDuration = (lSec / 60 % 24) + "Hrs, ";
                    sDuration += (lSec % 60) + "Mins.";
                } else {
                    // Converts to whole hours, dropping minutes and seconds.
                    lSec = lSec / 60 / 60;
                    sDuration = (lSec / 24) + "Days, ";
                    sDuration += (lSec % 24) + "Hrs.";
                }

            }
        }
        return sDuration;
    }

    /**
     * Returns degrees clockwise from north (latitude increasing), working on raw degree
     * differences as on a flat grid. The absolute differences feed atan, and the branch chosen by
     * the signs of the moves adds the quadrant offset. From (0,0) to (1,1) gives atan(1) = 45. A
     * pure east move from (0,0) to (0,1) has lat = 0, so lng / lat is infinite, atan gives 90, and
     * the second branch yields 90. Identical points give 0/0 = NaN.
     */
    public static float getBearing(LatLng begin, LatLng end) {
        float bearing = -1;
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude)
            bearing = (float) (Math.toDegrees(Math.atan(lng / lat)));
        else if (begin.latitude >= end.latitude && begin.longitude < end.longitude)
            bearing = (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude)
            bearing = (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        else if (begin.latitude < end.latitude && begin.longitude >= end.longitude)
            bearing = (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        // The four branches cover every sign combination, so -1 remains only when a NaN coordinate
        // makes every comparison false.
        return bearing;
    }

    /**
     * Uses the same ranges and arithmetic as DurationSince with shorter labels. 125 gives "2M,5 S"
     * and 3725 gives "1H2M". The hour and day forms have no separator between their two parts.
     */
    public static String DurationSinceHistoryRepory(int lSeconds) {
        int lSec = lSeconds;
        String sDuration = "";
        if (lSec < 60) {// less thn 1min
            sDuration = (lSec % 60) + " S";
        } else {
            if (lSec < 60 * 60) { //less than 59m59s
                sDuration = (lSec / 60 % 60) + "M,";
                sDuration += (lSec % 60) + " S";
            } else {
                if (lSec < 86400) {    //less than 23H 59m
                    lSec = lSec / 60;
                    sDuration = (lSec / 60 % 24) + "H";
                    sDuration += (lSec % 60) + "M";
                } else {
                    lSec = lSec / 60 / 60;
                    sDuration = (lSec / 24) + "D";
                    sDuration += (lSec % 24) + "H";
                }

            }
        }
        return sDuration;
    }

}
