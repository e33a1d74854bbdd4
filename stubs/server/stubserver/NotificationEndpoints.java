// Part of the stand-in for the app's backend: alerts, and what the vehicle sheet's screens store (geofence, engine lock).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VehicleSelectSpinner, VehicleNotificationTypeSelect and VehicleNotificationList over the tables
 * Vehicles, NotificationTypes and Notifications (seed alerts dated relative to now);
 * VehicleGeoFenceSettingInsert (table Geofences, with the keys the settings' fence list reads)
 * and VehicleLockSettingInsert (the vehicle's Lock field, and one LockHistory row per change).
 */
public final class NotificationEndpoints {
    private NotificationEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("VehicleSelectSpinner", c -> {
            JSONObject user = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : VehicleEndpoints.vehiclesOf(c.db, user)) {
                rows.add(Replies.row("ID", v.optString("VehicleID"), "DeviceID", v.optString("DeviceID"),
                    "DeviceName", v.optString("DeviceName")));
            }
            return Replies.ok(rows);
        });
        s.on("VehicleNotificationTypeSelect", c -> {
            c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : c.db.table("NotificationTypes")) {
                rows.add(Replies.row("ID", t.optString("ID"), "NotificationType", t.optString("NotificationType")));
            }
            return Replies.ok(rows);
        });
        s.on("VehicleNotificationList", NotificationEndpoints::alerts);
        s.on("VehicleGeoFenceSettingInsert", NotificationEndpoints::fenceInsert);
        s.on("VehicleLockSettingInsert", NotificationEndpoints::lockInsert);
    }

    /**
     * The user's alerts with FromDate &lt;= Date &lt; ToDate, of one device (DeviceID "0" for all)
     * and one kind (NotificationType "All" or "0" for all), newest first.
     */
    private static JSONArray alerts(Call c) {
        JSONObject user = c.requireUser();
        String device = c.str("DeviceID").trim();
        String type = c.str("NotificationType").trim();
        long from = Db.parseDate(c.str("FromDate")).getTime();
        long to = Db.parseDate(c.str("ToDate")).getTime();
        List<JSONObject> vehicles = new ArrayList<>();
        if (device.isEmpty() || device.equals("0")) {
            vehicles.addAll(VehicleEndpoints.vehiclesOf(c.db, user));
        } else {
            vehicles.add(c.requireDevice(user, device));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : vehicles) {
            for (JSONObject n : c.db.where("Notifications", "VehicleID", v.optString("VehicleID"))) {
                long at = Long.parseLong(n.optString("At"));
                boolean ofType = type.isEmpty() || type.equals("0") || type.equalsIgnoreCase("All")
                    || type.equalsIgnoreCase(n.optString("NotificationType"));
                if (ofType && at >= from && at < to) {
                    found.add(Replies.row("ID", n.optString("ID"), "Date", n.optString("Date"),
                        "NotificationTitle", n.optString("NotificationTitle"),
                        "Notification", n.optString("Notification"),
                        "VehicleName", v.optString("DeviceName"), "VehicleNo", v.optString("VehicleNo"),
                        "NotificationType", n.optString("NotificationType"),
                        "latitude", n.optString("latitude"), "longitude", n.optString("longitude"), "At", n.optString("At")));
                }
            }
        }
        found.sort(Comparator.comparingLong((JSONObject n) -> -Long.parseLong(n.optString("At"))));
        for (JSONObject n : found) {
            n.remove("At");
        }
        return Replies.ok(found);
    }

    /** A round fence around the posted centre; a name and a radius above 0 km are required. */
    private static JSONArray fenceInsert(Call c) {
        JSONObject user = c.requireUser();
        JSONObject v = c.requireVehicle(user, c.str("VehicleID"));
        String name = c.str("FenceName").trim();
        double km = Db.num(c.str("RadiousInkm"));
        if (name.isEmpty()) {
            return Replies.fail("Please enter the fence name");
        }
        if (km <= 0) {
            return Replies.fail("Please choose the fence radius");
        }
        c.db.table("Geofences").add(Replies.row("ID", c.db.nextId("Geofences", "ID"),
            "UserID", user.optString("UserID"), "VehicleID", v.optString("VehicleID"),
            "VehicleName", v.optString("DeviceName"), "FenceName", name,
            "FenceType", c.str("FenceType"), "Fencemode", c.str("FenceMode"),
            "Latitude", c.str("Latitude"), "Longitude", c.str("Longitude"),
            "RadiousInKm", String.valueOf(km), "CreatedOn", Db.fmt(new Date(Db.now()))));
        return Replies.ok();
    }

    /** Locks ("True") or unlocks ("False") the engine once the user's password is given. */
    private static JSONArray lockInsert(Call c) {
        JSONObject user = c.requireUser();
        JSONObject v = c.requireVehicle(user, c.str("VehicleID"));
        String lock = c.str("Lock");
        if (!c.str("Password").equals(user.optString("Password"))) {
            return Replies.fail("Wrong password");
        }
        if (!lock.equals("True") && !lock.equals("False")) {
            return Replies.fail("Lock must be True or False");
        }
        Db.put(v, "Lock", lock);
        c.db.table("LockHistory").add(Replies.row("ID", c.db.nextId("LockHistory", "ID"),
            "UserID", user.optString("UserID"), "VehicleID", v.optString("VehicleID"), "Lock", lock,
            "Date", Db.fmt(new Date(Db.now()))));
        return Replies.ok();
    }
}
