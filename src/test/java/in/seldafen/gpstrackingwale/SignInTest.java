/*
 * Drives the sign-in screens under Robolectric against a stub server: splash and language choice,
 * login checks and reuse of a stored session, setting and asking a PIN, the three-step
 * forgotten-password flow, and what each screen shows when its request fails. Each test builds an
 * activity with buildActivity(...).setup(), acts on its views, then follows the activity it
 * starts. State carries between screens through PrefManager on app() and through the stub server's
 * Db, which the tests read back to check what was stored. Failures are caused by pointing
 * Utils.url at SERVER_DOWN before the request that should fail.
 */
package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.seldafen.gpstrackingwale.activities.ForgotPasswordStep1Activity;
import in.seldafen.gpstrackingwale.activities.ForgotPasswordStep2OTPActivity;
import in.seldafen.gpstrackingwale.activities.ForgotPasswordStep3ResetPassActivity;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.LanguageSelectionActivity;
import in.seldafen.gpstrackingwale.activities.LoginActivity;
import in.seldafen.gpstrackingwale.activities.PasswordActivity;
import in.seldafen.gpstrackingwale.activities.PasswordSetActivity;
import in.seldafen.gpstrackingwale.activities.SplashActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.Db;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    @Test
    public void firstStartAsksTheLanguageThenTheNextStartGoesStraightToLogin() {
        // Prefs are set before the splash starts: the first-launch language flag, user "101" and
        // the token "stale", which the server is expected to reject so the user is cleared.
        PrefManager prefs = new PrefManager(app());
        prefs.setFirstTimeLaunchLang(true);
        prefs.setUser("101");
        prefs.setAccesstoken("stale");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is expected to have created the local database. The sqlite_master query
        // counts tables named RenewalDetail and must find exactly one.
        SQLiteDatabase db = app().openOrCreateDatabase("GPSTRACKINGWALE", 0, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"RenewalDetail"});
        assertEquals(1, c.getCount());
        c.close();

        LanguageSelectionActivity language = next(splash, LanguageSelectionActivity.class);
        // The stored token is no longer known to the server: the stored user is cleared
        assertEquals("0", prefs.checkUser());
        // Choosing Hindi must both store locale "hi" and apply it to the Login screen's resources,
        // so the button label is read from the Hindi strings.
        click(language, R.id.rbHindi);
        click(language, R.id.btnContinue);
        Activity login = next(language, LoginActivity.class);
        assertEquals("hi", prefs.GetLocale());
        assertEquals("hi", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("लॉग इन", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());

        // Once a language has been chosen, a fresh language screen finishes itself at once and
        // forwards to Login.
        LanguageSelectionActivity again = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesBadInputAndOpensHomeForTheRightPassword() {
        // Each click adds one correct field and expects the next error the screen reports: terms
        // not accepted, then empty credentials, then a wrong password, then an unknown server
        // code.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.please_accept_term_and_condition));

        click(login, R.id.cbTermCondition);
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.please_enter_username_and_password));

        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.please_enter_valid_username_and_password));

        // The password is right here but the server code is not, so the error must name the server
        // code, and no screen may start.
        type(login, R.id.edServerCode, "NOSUCH");
        type(login, R.id.edPassword, PASSWORD);
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.please_enter_valid_server_code));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edServerCode, SERVER_CODE);
        click(login, R.id.btnLogin);
        // Login waits on network replies, so the test idles until an activity start is queued
        // before reading it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        PrefManager prefs = new PrefManager(app());
        assertEquals("101", prefs.checkUser());
        // The token stored on the device must be the one the stub server holds for user 101.
        assertEquals(StubServer.db().find("Users", "UserID", "101").optString("AccessToken"), prefs.getAccesstoken());

        // A stored session goes straight on: to Home, or to the PIN screen once the lock is on
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The "True" password flag is the lock. With it set, a fresh Login with a stored session
        // opens the PIN screen instead of Home.
        prefs.setPassword("True");
        LoginActivity locked = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PasswordActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPinIsSetThenAskedAtTheNextStart() {
        // A PIN and confirmation that differ give pin_not_matched and start nothing. Matching
        // values open Home and set the lock flag to "True".
        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        type(set, R.id.edPin, "1234");
        type(set, R.id.edConfirmPin, "4321");
        click(set, R.id.btnSubmit);
        waitForToast(string(R.string.pin_not_matched));
        type(set, R.id.edConfirmPin, "1234");
        click(set, R.id.btnSubmit);
        assertEquals(HomeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        PrefManager prefs = new PrefManager(app());
        assertEquals("True", prefs.getPassword());

        // A stored user, role and dealer id let the next Login skip the form, and with the lock
        // flag set it goes to the PIN screen.
        prefs.setUser("101");
        prefs.setRole("User");
        prefs.setDealerID("7");
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PasswordActivity unlock = next(restart, PasswordActivity.class);
        type(unlock, R.id.edPin, "9999");
        click(unlock, R.id.btnSubmit);
        waitForToast(string(R.string.wrong_pin));
        // A wrong PIN keeps the user on the unlock screen.
        assertNull(shadowOf(unlock).getNextStartedActivity());
        type(unlock, R.id.edPin, "1234");
        click(unlock, R.id.btnSubmit);
        assertEquals(HomeActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtp() throws Exception {
        ForgotPasswordStep1Activity step1 = Robolectric.buildActivity(ForgotPasswordStep1Activity.class).setup().get();
        click(step1, R.id.btnGetOTP);
        waitForToast(string(R.string.please_enter_contactno));
        type(step1, R.id.edContactNo, CONTACT_NO);
        click(step1, R.id.btnGetOTP);
        ForgotPasswordStep2OTPActivity step2 = next(step1, ForgotPasswordStep2OTPActivity.class);
        // The OTP is read from the stub server's row for user 101. Putting "0" before it makes a
        // value that differs from it, which must be refused.
        JSONObject user = StubServer.db().find("Users", "UserID", "101");
        type(step2, R.id.edOTP, "0" + user.getString("OTP"));
        click(step2, R.id.btnResetPassword);
        waitForToast(string(R.string.please_enter_valid_otp));
        type(step2, R.id.edOTP, user.getString("OTP"));
        click(step2, R.id.btnResetPassword);
        ForgotPasswordStep3ResetPassActivity step3 = next(step2, ForgotPasswordStep3ResetPassActivity.class);
        // The two passwords differ only in their last character, which is enough for
        // password_not_matched.
        type(step3, R.id.edPassword, "new@456");
        type(step3, R.id.edConfirmPassword, "new@457");
        click(step3, R.id.btnLogin);
        waitForToast(string(R.string.password_not_matched));
        type(step3, R.id.edConfirmPassword, "new@456");
        click(step3, R.id.btnLogin);
        next(step3, LoginActivity.class);

        // After the reset, the old PASSWORD must be refused and "new@456" accepted, which shows
        // the server row was changed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, PASSWORD);
        click(login, R.id.cbTermCondition);
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.please_enter_valid_username_and_password));
        type(login, R.id.edPassword, "new@456");
        click(login, R.id.btnLogin);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashGoesOnWhenTheTokenCheckFails() {
        // With the base URL down, the splash's token check fails. It shows request_failed and
        // still moves on to language selection.
        Utils.url = SERVER_DOWN;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForToast(string(R.string.request_failed));
        next(splash, LanguageSelectionActivity.class);
    }

    @Test
    public void loginSaysWhenTheServerCodeOrTheLoginRequestFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, PASSWORD);
        click(login, R.id.cbTermCondition);
        // The URL is switched only after the form is filled and the terms are ticked, so only the
        // login request itself fails. The progress bar must be hidden again afterwards.
        Utils.url = SERVER_DOWN;
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.request_failed));
        assertEquals(View.GONE, login.findViewById(R.id.simpleProgressBar).getVisibility());

        // The server code is found, but the server it names does not answer the login
        Utils.url = "http://api.tracker.example/service.asmx/";
        // The base URL answers the server-code lookup again, but the server record now names a
        // ServerAPIURL that fails. The second step of the login therefore fails too.
        Db.put(StubServer.db().find("Servers", "ServerCode", SERVER_CODE), "ServerAPIURL", "http://gps.stub.test/down");
        // Clearing the toasts keeps the earlier request_failed toast from being taken as the
        // answer to this click.
        ShadowToast.reset();
        click(login, R.id.btnLogin);
        waitForToast(string(R.string.request_failed));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aPasswordResetThatFailsSaysSo() {
        ForgotPasswordStep1Activity step1 = Robolectric.buildActivity(ForgotPasswordStep1Activity.class).setup().get();
        type(step1, R.id.edContactNo, CONTACT_NO);
        Utils.url = SERVER_DOWN;
        click(step1, R.id.btnGetOTP);
        waitForToast(string(R.string.request_failed));
        assertNull(shadowOf(step1).getNextStartedActivity());

        // Clears the step-1 failure toast so the step-3 check needs a toast of its own.
        ShadowToast.reset();
        // Step 3 is opened directly here, without going through steps 1 and 2.
        ForgotPasswordStep3ResetPassActivity step3 = Robolectric.buildActivity(ForgotPasswordStep3ResetPassActivity.class).setup().get();
        type(step3, R.id.edPassword, "new@456");
        type(step3, R.id.edConfirmPassword, "new@456");
        Utils.url = SERVER_DOWN;
        click(step3, R.id.btnLogin);
        waitForToast(string(R.string.request_failed));
        assertNull(shadowOf(step3).getNextStartedActivity());
    }
}
