// Part of the stand-in for the app's backend: smart reminders (types, choices, save, list, delete).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetReminderType, GetRemindFor, GetRefID, RemindersSave, RemindersList and RemindersDelete over
 * the tables ReminderTypes, RemindFor, Reminders, Vehicles and Drivers. A reminder row is ID,
 * UserID, ReminderType ("1" vehicle, "2" driver, "3" other), RemindAbout (a RemindFor ID), RefID
 * (the VehicleID, the driver's ID or "0"), ExpireDate ("yyyy-MM-dd") and Remarks, the keys
 * RemindersSave receives (VehicleEndpoints.reminderCount counts the vehicle ones).
 */
public final class ReminderEndpoints {
    private ReminderEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("GetReminderType", c -> {
            c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : c.db.table("ReminderTypes")) {
                rows.add(Replies.row("ID", t.optString("ID"), "ReminderTypeName", t.optString("ReminderTypeName")));
            }
            return Replies.ok(rows);
        });
        s.on("GetRemindFor", c -> {
            c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : c.db.where("RemindFor", "ReminderType", c.str("ReminderType"))) {
                rows.add(Replies.row("ID", a.optString("ID"), "ReminderAbout", a.optString("ReminderAbout")));
            }
            return Replies.ok(rows);
        });
        s.on("GetRefID", c -> Replies.ok(refs(c.db, c.requireUser(), c.str("ReminderType"))));
        s.on("RemindersSave", ReminderEndpoints::save);
        s.on("RemindersList", ReminderEndpoints::list);
        s.on("RemindersDelete", c -> {
            JSONObject user = c.requireUser();
            for (JSONObject r : c.db.where("Reminders", "ID", c.str("ID"))) {
                if (r.optString("UserID").equals(user.optString("UserID"))) {
                    c.db.table("Reminders").remove(r);
                    return Replies.ok();
                }
            }
            return Replies.fail("Reminder not found");
        });
    }

    /** What a reminder of this type can be for: the user's vehicles (VehicleNo) or drivers (DriverName). */
    private static List<JSONObject> refs(Db db, JSONObject user, String type) {
        List<JSONObject> rows = new ArrayList<>();
        if (type.equals("1")) {
            for (JSONObject v : VehicleEndpoints.vehiclesOf(db, user)) {
                rows.add(Replies.row("RefID", v.optString("VehicleID"), "VehicleNo", v.optString("VehicleNo")));
            }
        } else if (type.equals("2")) {
            for (JSONObject d : db.where("Drivers", "ClientID", user.optString("UserID"))) {
                rows.add(Replies.row("RefID", d.optString("ID"), "DriverName", d.optString("DriverName")));
            }
        }
        return rows;
    }

    /** The name of what the reminder is for: the vehicle number, the driver's name, or "". */
    private static String refName(Db db, JSONObject user, JSONObject r) {
        for (JSONObject ref : refs(db, user, r.optString("ReminderType"))) {
            if (ref.optString("RefID").equals(r.optString("RefID"))) {
                return ref.has("VehicleNo") ? ref.optString("VehicleNo") : ref.optString("DriverName");
            }
        }
        return "";
    }

    /** Stores a new reminder after checking the type, the choice for that type, the RefID and the date. */
    private static JSONArray save(Call c) {
        JSONObject user = c.requireUser();
        String type = c.str("ReminderType");
        if (c.db.find("ReminderTypes", "ID", type) == null) {
            return Replies.fail("Please select reminder type");
        }
        JSONObject about = c.db.find("RemindFor", "ID", c.str("RemindAbout"));
        if (about == null || !about.optString("ReminderType").equals(type)) {
            return Replies.fail("Please select reminder about");
        }
        String ref = type.equals("3") ? "0" : c.str("RefID");
        if (!type.equals("3") && refName(c.db, user, Replies.row("ReminderType", type, "RefID", ref)).isEmpty()) {
            return Replies.fail(type.equals("1") ? "Please select vehicle" : "Please select driver");
        }
        String expire;
        try {
            expire = Db.fmtDay(Db.parseDate(c.str("ExpireDate")));
        } catch (IllegalArgumentException e) {
            return Replies.fail("Please select expiry date");
        }
        c.db.table("Reminders").add(Replies.row("ID", c.db.nextId("Reminders", "ID"), "UserID", user.optString("UserID"),
            "ReminderType", type, "RemindAbout", about.optString("ID"), "RefID", ref, "ExpireDate", expire,
            "Remarks", c.str("Remarks")));
        return Replies.ok();
    }

    /**
     * The user's reminders, soonest expiry first, with ExpiredInDays (days from today to the
     * expiry, negative when past). With a RefID only the reminders about that vehicle (type "1")
     * are listed, as VehicleEndpoints.reminderCount counts them.
     */
    private static JSONArray list(Call c) {
        JSONObject user = c.requireUser();
        String vehicle = c.str("RefID");
        List<JSONObject> mine = c.db.where("Reminders", "UserID", user.optString("UserID"));
        mine.sort(Comparator.comparing((JSONObject r) -> r.optString("ExpireDate")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : mine) {
            String type = r.optString("ReminderType").isEmpty() ? "1" : r.optString("ReminderType");
            boolean aboutVehicle = r.optString("VehicleID").equals(vehicle) || (type.equals("1") && r.optString("RefID").equals(vehicle));
            if (!vehicle.isEmpty() && !aboutVehicle) {
                continue;
            }
            JSONObject t = c.db.find("ReminderTypes", "ID", type);
            JSONObject about = c.db.find("RemindFor", "ID", r.optString("RemindAbout"));
            rows.add(Replies.row("ID", r.optString("ID"), "ReminderType", t == null ? "" : t.optString("ReminderTypeName"),
                "ReminderAboutID", r.optString("RemindAbout"), "ReminderAbout", about == null ? "" : about.optString("ReminderAbout"),
                "RefID", r.optString("RefID"), "RefName", refName(c.db, user, r), "ExpireDate", r.optString("ExpireDate"),
                "ExpiredInDays", String.valueOf(Db.daysFromToday(r.optString("ExpireDate"))), "Remarks", r.optString("Remarks")));
        }
        return Replies.ok(rows);
    }
}
