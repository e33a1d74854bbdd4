// Part of the stand-in for the app's backend: the user's vehicle list, map, news and per-vehicle settings.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VehicleListUserWise, VehicleListMapView, GetAllNews, VehicleLockSettingSelect,
 * VehicleOverSpeedSettingSelect and VehicleOverSpeedSettingInsert over the tables Vehicles,
 * Reminders, News and the track. The caller is named by the AccessToken header or by the Param
 * UserID (see Call.requireUser).
 */
public final class VehicleEndpoints {
    private VehicleEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("VehicleListUserWise", VehicleEndpoints::list);
        s.on("VehicleListMapView", VehicleEndpoints::list);
        s.on("GetAllNews", VehicleEndpoints::news);
        s.on("VehicleLockSettingSelect", c -> {
            JSONObject v = c.requireVehicle(c.requireUser(), c.str("VehicleID"));
            String lock = v.optString("Lock").equalsIgnoreCase("True") ? "True" : "False";
            return Replies.ok(List.of(Replies.row("VehicleID", v.optString("VehicleID"), "Lock", lock)));
        });
        s.on("VehicleOverSpeedSettingSelect", c -> {
            JSONObject v = c.requireVehicle(c.requireUser(), c.str("VehicleID"));
            return Replies.ok(List.of(Replies.row("VehicleID", v.optString("VehicleID"),
                "MinSpeed", v.optString("MinSpeed", "0"), "MaxSpeed", v.optString("MaxSpeed"))));
        });
        s.on("VehicleOverSpeedSettingInsert", VehicleEndpoints::overSpeedInsert);
    }

    /** The user's vehicles sorted by VehicleID (numeric), each with its live state and validity. */
    public static List<JSONObject> vehiclesOf(Db db, JSONObject user) {
        List<JSONObject> vs = db.where("Vehicles", "UserID", user.optString("UserID"));
        vs.sort(Comparator.comparingDouble((JSONObject v) -> Db.num(v.optString("VehicleID")))
            .thenComparing(v -> v.optString("VehicleID")));
        return vs;
    }

    /**
     * One vehicle as the list and the map read it: the live fields of Db.live plus ID, VehicleID,
     * DeviceID, DeviceName, VehicleNo, VehicleIcon, CustomMarkerImage, ExpiryDate, Validity (days
     * from today to ExpiryDate, negative when past), ExtraValidity and ReminderCount.
     */
    public static JSONObject vehicleRow(Db db, JSONObject user, JSONObject v) {
        JSONObject r = db.live(v);
        String id = v.optString("VehicleID");
        String expiry = v.optString("ExpiryDate");
        for (String k : new String[] {"DeviceID", "DeviceName", "VehicleNo", "VehicleIcon", "ExpiryDate"}) {
            Db.put(r, k, v.optString(k));
        }
        Db.put(r, "ID", id);
        Db.put(r, "VehicleID", id);
        Db.put(r, "CustomMarkerImage", v.optString("CustomMarkerImage").isEmpty() ? "Default" : v.optString("CustomMarkerImage"));
        Db.put(r, "Validity", String.valueOf(expiry.isEmpty() ? 0 : Db.daysFromToday(expiry)));
        Db.put(r, "ExtraValidity", String.valueOf((int) Db.num(v.optString("ExtraValidity"))));
        Db.put(r, "ReminderCount", String.valueOf(reminderCount(db, user, id)));
        return r;
    }

    /** Reminders of this user about this vehicle (RefID or VehicleID; vehicle type "1" or none). */
    static int reminderCount(Db db, JSONObject user, String vehicleId) {
        int n = 0;
        for (JSONObject r : db.table("Reminders")) {
            String type = r.optString("ReminderType");
            boolean aboutVehicle = r.optString("VehicleID").equals(vehicleId)
                || (r.optString("RefID").equals(vehicleId) && (type.isEmpty() || type.equals("1")));
            if (aboutVehicle && r.optString("UserID").equals(user.optString("UserID"))) {
                n++;
            }
        }
        return n;
    }

    /** DeviceStatus "All" (or empty) lists every vehicle, else only those in that status. */
    private static JSONArray list(Call c) {
        JSONObject user = c.requireUser();
        String wanted = c.str("DeviceStatus").trim();
        if (wanted.equalsIgnoreCase("Running")) {
            wanted = "Moving";
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : vehiclesOf(c.db, user)) {
            JSONObject r = vehicleRow(c.db, user, v);
            if (wanted.isEmpty() || wanted.equalsIgnoreCase("All")
                    || wanted.equalsIgnoreCase(r.optString("DeviceStatus"))) {
                rows.add(r);
            }
        }
        return Replies.ok(rows);
    }

    /**
     * News rows in force today (FromDate..ToDate when given) for everyone (DealerID "0" or
     * none) or for the user's dealer, in NewsID order.
     */
    private static JSONArray news(Call c) {
        JSONObject user = c.requireUser();
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(c.db.table("News"));
        all.sort(Comparator.comparingDouble(n -> Db.num(n.optString("NewsID"))));
        for (JSONObject n : all) {
            String dealer = n.optString("DealerID");
            boolean forUser = dealer.isEmpty() || dealer.equals("0") || dealer.equals(user.optString("DealerID"));
            boolean started = n.optString("FromDate").isEmpty() || Db.daysFromToday(n.optString("FromDate")) <= 0;
            boolean ended = !n.optString("ToDate").isEmpty() && Db.daysFromToday(n.optString("ToDate")) < 0;
            if (forUser && started && !ended) {
                rows.add(Replies.row("NewsID", n.optString("NewsID"), "NewsData", n.optString("NewsData")));
            }
        }
        return Replies.ok(rows);
    }

    /** Stores MaxSpeed (and MinSpeed) on the vehicle: whole km/h, 1..300, not below MinSpeed. */
    private static JSONArray overSpeedInsert(Call c) {
        JSONObject v = c.requireVehicle(c.requireUser(), c.str("VehicleID"));
        String max = c.str("MaxSpeed").trim();
        String min = c.str("MinSpeed").trim().isEmpty() ? "0" : c.str("MinSpeed").trim();
        if (max.isEmpty()) {
            return Replies.fail("Please enter max speed");
        }
        if (!max.matches("\\d{1,3}") || !min.matches("\\d{1,3}")) {
            return Replies.fail("Speed must be a whole number");
        }
        int maxSpeed = Integer.parseInt(max);
        if (maxSpeed < 1 || maxSpeed > 300 || maxSpeed < Integer.parseInt(min)) {
            return Replies.fail("Max speed must be between " + Math.max(1, Integer.parseInt(min)) + " and 300");
        }
        Db.put(v, "MaxSpeed", String.valueOf(maxSpeed));
        Db.put(v, "MinSpeed", String.valueOf(Integer.parseInt(min)));
        return Replies.ok();
    }
}
