// Part of the stand-in for the app's backend: live tracking, location shares and the day history of a device.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LiveTracking, ShareLiveLocation, VehicleHistorySummarySelect and VehicleHistorySelect over the
 * track and the tables Vehicles and LiveShares. The device must belong to the caller.
 */
public final class TrackingEndpoints {
    /** The form the history list parses its segment start and end with. */
    static final String SEGMENT_DATE = "MM/dd/yyyy hh:mm:ss a";

    private TrackingEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("LiveTracking", c -> {
            JSONObject v = c.requireDevice(c.requireUser(), c.str("DeviceID"));
            JSONObject r = c.db.live(v);
            Db.put(r, "CustomMarkerImage", marker(v));
            return Replies.ok(List.of(r));
        });
        s.on("ShareLiveLocation", TrackingEndpoints::share);
        s.on("VehicleHistorySummarySelect", TrackingEndpoints::summary);
        s.on("VehicleHistorySelect", TrackingEndpoints::history);
    }

    static String marker(JSONObject v) {
        return v.optString("CustomMarkerImage").isEmpty() ? "Default" : v.optString("CustomMarkerImage");
    }

    /** Stores the share (name, device, start, expiry) and returns its link on this server. */
    private static JSONArray share(Call c) {
        JSONObject user = c.requireUser();
        JSONObject v = c.requireDevice(user, c.str("DeviceID"));
        if (c.str("ShareName").trim().isEmpty()) {
            return Replies.fail("Please enter share name");
        }
        Date start = Db.parseDate(c.str("StartDate"));
        Date expiry = Db.parseDate(c.str("ExpiryDate"));
        if (!expiry.after(start)) {
            return Replies.fail("Expiry must be after the start");
        }
        String id = c.db.nextId("LiveShares", "ShareID");
        c.db.table("LiveShares").add(Replies.row("ShareID", id, "ShareName", c.str("ShareName").trim(),
            "UserID", user.optString("UserID"), "DeviceID", v.optString("DeviceID"),
            "StartDate", Db.fmt(start), "ExpiryDate", Db.fmt(expiry)));
        String link = "http://" + (c.host.isEmpty() ? "127.0.0.1" : c.host) + "/LiveShare/" + id;
        return new JSONArray().put(Replies.row("Result", "1", "ShareID", id, "ShareLink", link));
    }

    /**
     * The range's track cut into runs of one state (Moving, Idle, Parked); a run lasts from its
     * first fix to the next run's first fix (or the end of the range), and a gap longer than
     * Db.OFFLINE_AFTER_MS ends it. An empty range answers "No data available".
     */
    private static JSONArray summary(Call c) {
        JSONObject v = c.requireDevice(c.requireUser(), c.str("DeviceID"));
        Date from = Db.parseDate(c.str("FromDate"));
        Date to = Db.parseDate(c.str("ToDate"));
        if (c.str("ToDate").trim().matches(".* \\d{1,2}:\\d{2}")) {
            to = new Date(to.getTime() + 59_999);
        }
        List<JSONObject> fs = c.db.fixes(v.optString("DeviceID"), from, to);
        long end = Math.min(to.getTime(), Db.now());
        SimpleDateFormat shown = new SimpleDateFormat(SEGMENT_DATE, Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        List<JSONObject> rows = new ArrayList<>();
        int i = 0;
        while (i < fs.size()) {
            JSONObject first = fs.get(i);
            String state = Db.state(first);
            double km = 0;
            double top = 0;
            double speeds = 0;
            int n = 0;
            long until = Db.at(first);
            while (i < fs.size() && Db.state(fs.get(i)).equals(state)) {
                JSONObject f = fs.get(i);
                long next = i + 1 < fs.size() ? Db.at(fs.get(i + 1)) : end;
                top = Math.max(top, Db.num(f.optString("Speed")));
                speeds += Db.num(f.optString("Speed"));
                n++;
                i++;
                if (next - Db.at(f) > Db.OFFLINE_AFTER_MS) {
                    until = Db.at(f);
                    break;
                }
                if (i < fs.size()) {
                    km += Db.km(f, fs.get(i));
                }
                until = next;
            }
            long secs = (until - Db.at(first)) / 1000;
            rows.add(Replies.row("ID", String.valueOf(rows.size() + 1), "Status", state,
                "LogTime", time.format(new Date(Db.at(first))) + " - " + time.format(new Date(until)),
                "Latitude", first.optString("Lat"), "Longitude", first.optString("Lng"),
                "DurationInSec", String.valueOf(secs), "Duration", Db.duration(secs),
                "Distance", String.format(Locale.US, "%.2f", km),
                "TopSpeed", String.valueOf(Math.round(top)), "AvgSpeed", String.valueOf(Math.round(speeds / n)),
                "MarkerImage", marker(v), "Address1", marker(v),
                "Date", shown.format(new Date(Db.at(first))), "EndDate", shown.format(new Date(until))));
        }
        if (rows.isEmpty()) {
            return Replies.fail("No data available");
        }
        return Replies.ok(rows);
    }

    /**
     * The fixes between the two times, each with all the keys the history screens read, then the
     * status element (it carries a Speed too, since the callers read the next element's Speed).
     */
    private static JSONArray history(Call c) {
        JSONObject v = c.requireDevice(c.requireUser(), c.str("DeviceID"));
        Date from = Db.parseDate(c.str("FromDate"));
        Date to = Db.parseDate(c.str("ToDate"));
        if (!c.str("ToDate").trim().matches(".*:\\d{2}:\\d{2}.*")) {
            to = new Date(to.getTime() + 59_999);
        }
        List<JSONObject> fs = c.db.fixes(v.optString("DeviceID"), from, to);
        JSONArray a = new JSONArray();
        for (int i = 0; i < fs.size(); i++) {
            JSONObject f = fs.get(i);
            long next = i + 1 < fs.size() ? Db.at(fs.get(i + 1)) : Db.at(f);
            a.put(Replies.row("latitude", f.optString("Lat"), "longitude", f.optString("Lng"),
                "AC", f.optString("AC"), "Speed", f.optString("Speed"), "Date", f.optString("Date"),
                "DistanceFromLastPoint", String.format(Locale.US, "%.3f", i > 0 ? Db.km(fs.get(i - 1), f) : 0),
                "DeviceStatusDuration", String.valueOf((next - Db.at(f)) / 1000),
                "Status", Db.state(f), "CustomMarkerImage", marker(v),
                "ignition", f.optString("Ignition").equals("1") ? "On" : "Off"));
        }
        return a.put(Replies.row("Result", "1", "Speed", "1"));
    }
}
