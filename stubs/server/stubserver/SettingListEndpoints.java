// Part of the stand-in for the app's backend: the lists under Settings (drivers, clients, geofences, over-speed limits, lock history).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DriverList, DriverInsert, ClientSelect, ClientInsert, GeofenceSettingSelect,
 * VehicleGeofenceDelete, OverSpeedSettingSelect and VehicleLockHistorySelect over the tables
 * Drivers (ClientID = owner), Clients (ParentID = owner), Geofences, LockHistory and Vehicles.
 * Every call speaks for the user of the AccessToken (Call.requireUser).
 */
public final class SettingListEndpoints {
    private SettingListEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("DriverList", c -> {
            JSONObject u = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : c.db.where("Drivers", "ClientID", u.optString("UserID"))) {
                rows.add(Db.copy(d));
            }
            return Replies.ok(rows);
        });
        s.on("DriverInsert", SettingListEndpoints::driverInsert);
        s.on("ClientSelect", c -> {
            JSONObject u = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cl : c.db.where("Clients", "ParentID", u.optString("UserID"))) {
                if (cl.optString("UserType").equals(c.str("UserType"))) {
                    rows.add(Replies.row("UserID", cl.optString("UserID"), "Name", cl.optString("Name"),
                        "ContactNo", cl.optString("ContactNo"), "Address", cl.optString("Address")));
                }
            }
            return Replies.ok(rows);
        });
        s.on("ClientInsert", c -> {
            JSONObject u = c.requireUser();
            String name = c.str("Name").trim();
            String contact = c.str("ContactNo").trim();
            if (name.isEmpty() || contact.isEmpty()) {
                return Replies.fail("Please enter the name and contact number");
            }
            if (c.db.find("Clients", "ContactNo", contact) != null || c.db.find("Users", "ContactNo", contact) != null) {
                return Replies.fail("This contact number is already registered");
            }
            c.db.table("Clients").add(Replies.row("UserID", c.db.nextId("Clients", "UserID"), "ParentID", u.optString("UserID"),
                "UserType", c.str("UserType").isEmpty() ? "Client" : c.str("UserType"), "Name", name,
                "ContactNo", contact, "Address", c.str("Address").trim()));
            return Replies.ok();
        });
        s.on("GeofenceSettingSelect", c -> {
            JSONObject u = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : c.db.where("Geofences", "UserID", u.optString("UserID"))) {
                JSONObject v = c.db.find("Vehicles", "VehicleID", g.optString("VehicleID"));
                rows.add(Replies.row("ID", g.optString("ID"), "UserID", g.optString("UserID"),
                    "FenceName", g.optString("FenceName"), "Fencemode", g.optString("Fencemode", g.optString("FenceMode")),
                    "RadiousInKm", g.optString("RadiousInKm"),
                    "VehicleName", g.optString("VehicleName", v == null ? "" : v.optString("DeviceName")),
                    "CreatedOn", g.optString("CreatedOn", g.optString("CreatedOnDate")),
                    "Latitude", g.optString("Latitude"), "Longitude", g.optString("Longitude")));
            }
            rows.sort(Comparator.comparingDouble(r -> Db.num(r.optString("ID"))));
            return Replies.ok(rows);
        });
        s.on("VehicleGeofenceDelete", c -> {
            JSONObject u = c.requireUser();
            JSONObject g = c.db.find("Geofences", "ID", c.str("ID"));
            if (g == null || !g.optString("UserID").equals(u.optString("UserID"))) {
                return Replies.fail("Geofence not found");
            }
            c.db.table("Geofences").remove(g);
            return Replies.ok();
        });
        s.on("OverSpeedSettingSelect", c -> {
            JSONObject u = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : VehicleEndpoints.vehiclesOf(c.db, u)) {
                if (!v.optString("MaxSpeed").isEmpty()) {
                    rows.add(Replies.row("ID", v.optString("VehicleID"), "UserID", u.optString("UserID"),
                        "MinSpeed", v.optString("MinSpeed", "0"), "MaxSpeed", v.optString("MaxSpeed"),
                        "VehicleName", v.optString("DeviceName"), "CreatedOn", ""));
                }
            }
            return Replies.ok(rows);
        });
        s.on("VehicleLockHistorySelect", c -> {
            JSONObject u = c.requireUser();
            List<JSONObject> changes = c.db.where("LockHistory", "UserID", u.optString("UserID"));
            changes.sort(Comparator.comparingLong((JSONObject h) -> Db.parseDate(h.optString("Date")).getTime())
                .thenComparingDouble(h -> Db.num(h.optString("ID"))).reversed());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : changes) {
                JSONObject v = c.db.find("Vehicles", "VehicleID", h.optString("VehicleID"));
                rows.add(Replies.row("VehicleNo", v == null ? "" : v.optString("VehicleNo"),
                    "Lock", h.optString("Lock"), "CreatedOn", h.optString("Date")));
            }
            return Replies.ok(rows);
        });
    }

    /** DriverID "0" adds a driver for the user; another ID edits that driver if it is the user's. */
    private static JSONArray driverInsert(Call c) {
        JSONObject u = c.requireUser();
        String name = c.str("DriverName").trim();
        String contact = c.str("ContactNo1").trim();
        if (name.isEmpty() || contact.isEmpty()) {
            return Replies.fail("Please enter the driver name and contact number");
        }
        JSONObject d;
        if (c.str("DriverID").equals("0")) {
            d = Replies.row("ID", c.db.nextId("Drivers", "ID"), "ClientID", u.optString("UserID"));
            c.db.table("Drivers").add(d);
        } else {
            d = c.db.find("Drivers", "ID", c.str("DriverID"));
            if (d == null || !d.optString("ClientID").equals(u.optString("UserID"))) {
                return Replies.fail("Driver not found");
            }
        }
        Db.put(d, "DriverName", name);
        Db.put(d, "ContactNo1", contact);
        Db.put(d, "ContactNo2", c.str("ContactNo2").trim());
        Db.put(d, "Address", c.str("Address").trim());
        return Replies.ok();
    }
}
