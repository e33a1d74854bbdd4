// Part of the stand-in for the app's backend: the reply shapes the app parses.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply helpers. The app reads every value with getString and compares it with strings such as
 * "1" or "True", so all values must be JSON strings (StubServer also turns any stray number or
 * boolean of a top-level row into a string before writing).
 */
public final class Replies {
    private Replies() {
    }

    /** The rows followed by the status element {"Result":"1"}. */
    public static JSONArray ok(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) {
            a.put(r);
        }
        a.put(row("Result", "1"));
        return a;
    }

    /** Just the status element: [{"Result":"1"}]. */
    public static JSONArray ok() {
        return ok(List.of());
    }

    /** A refusal: [{"Result":message}]; callers read it as element 0 or as the last element. */
    public static JSONArray fail(String message) {
        return new JSONArray().put(row("Result", message));
    }

    /** A row of string values from key, value pairs: row("ID", "1", "Name", "x"). */
    public static JSONObject row(String... keyValues) {
        return Db.row(keyValues);
    }

    /** Thrown by an endpoint (or Call's checks) to answer fail(message) with HTTP 200. */
    public static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Refusal(String message) {
            super(message, null, false, false);
        }
    }

    /** Usage: {@code throw Replies.refuse("Vehicle not found");} */
    public static Refusal refuse(String message) {
        return new Refusal(message);
    }
}
