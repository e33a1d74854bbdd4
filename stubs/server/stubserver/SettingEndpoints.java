// Part of the stand-in for the app's backend: the user's settings, password change and logout.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SettingSelect, NotificationSettingInsert, StartupScreenInsert, LanguageSettingInsert,
 * UserChangePassword and UserLogout over the tables Settings (one row per UserID) and Users.
 * NotificationSettingInsert receives Ignition, Power and OverSpeed and stores them as the
 * IgnitionAlert, PowerAlert and OverSpeedAlert that SettingSelect returns.
 */
public final class SettingEndpoints {
    /** The keys of a Settings row as SettingSelect returns them; "" means the app's default. */
    static final String[] KEYS = {"Notifications", "IgnitionAlert", "PowerAlert", "OverSpeedAlert",
        "StartupScreen", "Language", "Theme", "ACAlert", "GeoFenceAlert", "HarshBreakingAlert",
        "HarshAccelertionAlert", "RashTurningAlert", "EmergencyAlert", "TamperAlert", "AntiTheftAlert",
        "VibrationAlert", "LowBatteryAlert", "PowerReconnectAlert"};
    /** The flags NotificationSettingInsert receives, all required. */
    static final String[] ALERTS_SENT = {"Notifications", "Ignition", "Power", "OverSpeed", "ACAlert",
        "GeoFenceAlert", "HarshBreakingAlert", "HarshAccelertionAlert", "RashTurningAlert", "EmergencyAlert",
        "TamperAlert", "AntiTheftAlert", "VibrationAlert", "LowBatteryAlert", "PowerReconnectAlert"};

    private SettingEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("SettingSelect", c -> {
            JSONObject row = Db.copy(settings(c, c.requireUser()));
            row.remove("UserID");
            return Replies.ok(List.of(row));
        });
        s.on("NotificationSettingInsert", c -> {
            JSONObject row = settings(c, c.requireUser());
            for (String sent : ALERTS_SENT) {
                String v = c.str(sent);
                if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
                    return Replies.fail(sent + " must be true or false");
                }
                boolean stored = sent.equals("Notifications") || sent.endsWith("Alert");
                Db.put(row, stored ? sent : sent + "Alert", v.toLowerCase());
            }
            return Replies.ok();
        });
        s.on("StartupScreenInsert", c -> store(c, "StartupScreen", "VehicleList", "MapView"));
        s.on("LanguageSettingInsert", c -> store(c, "Language", "English", "Hindi"));
        s.on("UserChangePassword", SettingEndpoints::changePassword);
        s.on("UserLogout", c -> {
            JSONObject u = c.user();
            if (u == null) {
                return Replies.fail("Invalid Access Token");
            }
            Db.put(u, "AccessToken", "");
            Db.put(u, "FCMID", "");
            return Replies.ok();
        });
    }

    /** The user's Settings row, created with every value "" (the app's defaults) on first use. */
    static JSONObject settings(Call c, JSONObject user) {
        JSONObject row = c.db.find("Settings", "UserID", user.optString("UserID"));
        if (row == null) {
            row = Replies.row("UserID", user.optString("UserID"));
            for (String k : KEYS) {
                Db.put(row, k, "");
            }
            c.db.table("Settings").add(row);
        }
        return row;
    }

    private static JSONArray store(Call c, String key, String... allowed) {
        JSONObject row = settings(c, c.requireUser());
        String v = c.str(key);
        if (!List.of(allowed).contains(v)) {
            return Replies.fail(key + " must be " + String.join(" or ", allowed));
        }
        Db.put(row, key, v);
        return Replies.ok();
    }

    /** The old password must match; the new one is stored with a new token (the old one stops). */
    private static JSONArray changePassword(Call c) {
        JSONObject u = c.requireUser();
        if (!c.str("OldPassword").equals(u.optString("Password"))) {
            return Replies.fail("Old password is wrong");
        }
        if (c.str("Password").isEmpty()) {
            return Replies.fail("Please enter password");
        }
        String token = AuthEndpoints.newToken();
        Db.put(u, "Password", c.str("Password"));
        Db.put(u, "AccessToken", token);
        return new JSONArray().put(Replies.row("NewAccessToken", token, "Result", "1"));
    }
}
