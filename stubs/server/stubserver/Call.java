// Part of the stand-in for the app's backend: one decoded request as an endpoint sees it.
package stubserver;

import org.json.JSONObject;

/** The decoded Param JSON, the AccessToken header (null when absent) and the live data. */
public final class Call {
    public final JSONObject param;
    public final String token;
    public final Db db;
    /** Host name of the requested URL (from the proxied request line or the Host header). */
    public final String host;

    public Call(JSONObject param, String token, Db db, String host) {
        this.param = param;
        this.token = token;
        this.db = db;
        this.host = host == null ? "" : host;
    }

    /** The Param value as a string, "" when absent or null. */
    public String str(String key) {
        Object o = param.opt(key);
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    /** The Users row whose AccessToken equals the header token, or null. */
    public JSONObject user() {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return db.find("Users", "AccessToken", token);
    }

    /** The Users row with this UserID, or null. */
    public JSONObject userById(String id) {
        return id == null || id.isEmpty() ? null : db.find("Users", "UserID", id);
    }

    /**
     * The user a data request speaks for. With an AccessToken header the token decides: an
     * unknown token, or a Param UserID naming someone else, is refused with "Invalid Access
     * Token". Without the header the Param UserID decides ("Invalid User" if unknown).
     */
    public JSONObject requireUser() {
        String id = str("UserID");
        if (token != null) {
            JSONObject u = user();
            if (u == null || (!id.isEmpty() && !id.equals(u.optString("UserID")))) {
                throw Replies.refuse("Invalid Access Token");
            }
            return u;
        }
        JSONObject u = userById(id);
        if (u == null) {
            throw Replies.refuse("Invalid User");
        }
        return u;
    }

    /** The Vehicles row with this VehicleID owned by the user, else refused "Vehicle not found". */
    public JSONObject requireVehicle(JSONObject user, String vehicleId) {
        JSONObject v = db.find("Vehicles", "VehicleID", vehicleId);
        if (v == null || !v.optString("UserID").equals(user.optString("UserID"))) {
            throw Replies.refuse("Vehicle not found");
        }
        return v;
    }

    /** Like requireVehicle but by DeviceID. */
    public JSONObject requireDevice(JSONObject user, String deviceId) {
        JSONObject v = deviceId.isEmpty() ? null : db.find("Vehicles", "DeviceID", deviceId);
        if (v == null || !v.optString("UserID").equals(user.optString("UserID"))) {
            throw Replies.refuse("Vehicle not found");
        }
        return v;
    }
}
