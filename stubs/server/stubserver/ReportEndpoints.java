// Part of the stand-in for the app's backend: the distance, AC, ignition and over-speed reports.
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VehicleDistanceReportNewSelect (every vehicle of the caller with the km its track covers in
 * the range), VehicleAcReportSelect and VehicleIgnitionReportSelect (the periods the AC or the
 * ignition stayed on or off) and VehicleOverSpeedReportSelect (the fixes faster than the
 * vehicle's MaxSpeed), all computed from the track between FromDate and ToDate.
 */
public final class ReportEndpoints {
    private ReportEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("VehicleDistanceReportNewSelect", c -> {
            JSONObject user = c.requireUser();
            Date from = Db.parseDate(c.str("FromDate"));
            Date to = Db.parseDate(c.str("ToDate"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : VehicleEndpoints.vehiclesOf(c.db, user)) {
                String dev = v.optString("DeviceID");
                double km = dev.isEmpty() ? 0 : c.db.figures(dev, from, to).km();
                rows.add(Replies.row("VehicleID", v.optString("VehicleID"), "VehicleNo", v.optString("VehicleNo"),
                    "DeviceName", v.optString("DeviceName"), "TotDistance", Db.kmText(km)));
            }
            return Replies.ok(rows);
        });
        s.on("VehicleAcReportSelect", c -> periods(c, "AC"));
        s.on("VehicleIgnitionReportSelect", c -> periods(c, "Ignition"));
        s.on("VehicleOverSpeedReportSelect", c -> {
            JSONObject v = c.requireDevice(c.requireUser(), c.str("DeviceID"));
            double max = Db.num(v.optString("MaxSpeed"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : fixes(c, v)) {
                if (max > 0 && Db.num(f.optString("Speed")) > max) {
                    rows.add(Replies.row("Speed", f.optString("Speed"), "Date", f.optString("Date"),
                        "Latitude", f.optString("Lat"), "Longitude", f.optString("Lng"),
                        "MaxSpeed", String.valueOf((int) max)));
                }
            }
            return Replies.ok(rows);
        });
    }

    private static List<JSONObject> fixes(Call c, JSONObject v) {
        return c.db.fixes(v.optString("DeviceID"), Db.parseDate(c.str("FromDate")), Db.parseDate(c.str("ToDate")));
    }

    /**
     * Runs of fixes with the same flag ("1" On, else Off): each with its start, position and
     * duration up to the next run's first fix (the last one up to the end of the range or now).
     */
    private static JSONArray periods(Call c, String flag) {
        JSONObject v = c.requireDevice(c.requireUser(), c.str("DeviceID"));
        List<JSONObject> fs = fixes(c, v);
        long end = Math.min(Db.parseDate(c.str("ToDate")).getTime(), Db.now());
        List<JSONObject> rows = new ArrayList<>();
        int i = 0;
        while (i < fs.size()) {
            JSONObject first = fs.get(i);
            String on = first.optString(flag);
            while (i < fs.size() && fs.get(i).optString(flag).equals(on)) {
                i++;
            }
            long until = i < fs.size() ? Db.at(fs.get(i)) : end;
            long secs = (until - Db.at(first)) / 1000;
            rows.add(Replies.row("Status", on.equals("1") ? "On" : "Off", "Date", first.optString("Date"),
                "Latitude", first.optString("Lat"), "Longitude", first.optString("Lng"),
                "DurationInSec", String.valueOf(secs), "Duration", Db.duration(secs),
                "EndDate", Db.fmt(new Date(until))));
        }
        return Replies.ok(rows);
    }
}
