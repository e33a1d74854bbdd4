// Part of the stand-in for the app's backend: server code, log-in, session check and password reset.
package stubserver;

import java.net.URI;
import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CheckAccessToken, GetServerURL, UserLogin, UserProfileDataSelect, UserForgotPassword and
 * UserResetPassword over the tables Servers, Users and Dealers. These calls run before or
 * outside a session, so the AccessToken header (often "0") is not checked here.
 */
public final class AuthEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("CheckAccessToken", AuthEndpoints::checkAccessToken);
        s.on("GetServerURL", c -> {
            String code = c.str("ServerCode").trim();
            for (JSONObject srv : c.db.table("Servers")) {
                if (!code.isEmpty() && srv.optString("ServerCode").equalsIgnoreCase(code)) {
                    return Replies.ok(List.of(Replies.row("ServerAPIURL", srv.optString("ServerAPIURL"))));
                }
            }
            return Replies.fail("Invalid Server Code");
        });
        s.on("UserLogin", AuthEndpoints::login);
        s.on("UserProfileDataSelect", AuthEndpoints::profile);
        s.on("UserForgotPassword", c -> {
            JSONObject u = c.db.find("Users", "ContactNo", c.str("ContactNo").trim());
            if (u == null || c.str("ContactNo").isBlank()) {
                return Replies.fail("This mobile number is not registered.");
            }
            String otp = String.valueOf(1000 + RANDOM.nextInt(9000));
            Db.put(u, "OTP", otp);
            return Replies.ok(List.of(Replies.row("OTP", otp, "UserID", u.optString("UserID"))));
        });
        s.on("UserResetPassword", c -> {
            JSONObject u = c.userById(c.str("UserID"));
            String password = c.str("Password");
            if (u == null) {
                return Replies.fail("This mobile number is not registered.");
            }
            if (u.optString("OTP").isEmpty()) {
                // a reset is allowed once per OTP sent by UserForgotPassword
                return Replies.fail("No password reset was requested.");
            }
            if (password.isEmpty()) {
                return Replies.fail("Please enter password");
            }
            Db.put(u, "Password", password);
            Db.put(u, "OTP", "");
            return Replies.ok();
        });
    }

    /** Valid only for a known user whose current, non-empty token is the one sent. */
    private static JSONArray checkAccessToken(Call c) {
        JSONObject u = c.userById(c.str("UserID"));
        String token = c.str("AccessToken");
        boolean valid = u != null && !token.isEmpty() && token.equals(u.optString("AccessToken"));
        return new JSONArray().put(Replies.row("ID", valid ? u.optString("UserID") : "0", "Result", "1"));
    }

    /**
     * Contact number and password must match a user; when the request reached a host that is a
     * known server's ServerAPIURL host, the user must also belong to that server code. Success
     * stores a fresh random AccessToken (the old one stops working) and the FCMID and device id.
     */
    private static JSONArray login(Call c) throws Exception {
        String contact = c.str("ContactNo").trim();
        JSONObject u = contact.isEmpty() ? null : c.db.find("Users", "ContactNo", contact);
        if (u == null || c.str("Password").isEmpty() || !c.str("Password").equals(u.optString("Password"))
                || !servesUser(c, u)) {
            return Replies.fail("Invalid Contact No or Password");
        }
        Db.put(u, "AccessToken", newToken());
        Db.put(u, "FCMID", c.str("FCMID"));
        Db.put(u, "UniqueDeviceID", c.str("UniqueDeviceID"));
        Db.put(u, "OS", c.str("OS"));
        return Replies.ok(List.of(publicProfile(u)));
    }

    /** A fresh random access token (login and password change hand one out). */
    static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static boolean servesUser(Call c, JSONObject u) {
        for (JSONObject srv : c.db.table("Servers")) {
            String host = URI.create(srv.optString("ServerAPIURL")).getHost();
            if (host != null && host.equalsIgnoreCase(c.host)) {
                return srv.optString("ServerCode").equalsIgnoreCase(u.optString("ServerCode"));
            }
        }
        return true;
    }

    /** [the user's profile (with DealerID), the user's dealer, {"Result":"1"}]. */
    private static JSONArray profile(Call c) {
        JSONObject u = c.requireUser();
        JSONObject dealer = c.db.find("Dealers", "DealerID", u.optString("DealerID"));
        if (dealer == null) {
            dealer = Replies.row("DealerID", u.optString("DealerID"), "DealerName", "", "DealerContactNo", "");
        }
        return Replies.ok(List.of(publicProfile(u), Db.copy(dealer)));
    }

    /** The user row without its secrets (Password, OTP). */
    private static JSONObject publicProfile(JSONObject u) {
        JSONObject p = Db.copy(u);
        p.remove("Password");
        p.remove("OTP");
        return p;
    }
}
