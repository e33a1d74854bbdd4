package in.seldafen.gpstrackingwale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.LoginActivity;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;
import stubserver.StubServer;

/**
 * Starts the stand-in server (fresh seed data for each test) and offers the steps every screen test needs:
 * wait for the server's reply on the paused main looper, sign in through the login screen, read toasts and texts.
 */
public abstract class AppTestBase {
    public static final String SERVER_CODE = "PUNE01";
    public static final String CONTACT_NO = "9876500001";
    public static final String PASSWORD = "ravi@123";
    /** A base URL under which the stand-in answers every request with 404: set as Utils.url, it makes requests fail. */
    public static final String SERVER_DOWN = "http://api.tracker.example/down/";

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        Utils.url = "http://api.tracker.example/service.asmx/";
        Utils.UserID = "0";
        Utils.Role = "";
        // The permissions the user grants at the first start
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Language already chosen, as after the first start
        new PrefManager(app()).setFirstTimeLaunchLang(false);
    }

    /** A reply still in flight when a test ends would otherwise be handled, toasts and all, during the next one. */
    @After
    public void dropPendingReplies() {
        App.getAppInstance().getRequestQueue().cancelAll(request -> true);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), failing after 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for replies whose effect is that nothing changes. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Types into a search box. The adapters filter on a thread of their own and post the result to the main
     * looper, so the looper is left alone until that thread is done: a layout pass meanwhile would see the
     * list change under it.
     */
    public static void search(SearchView view, String text) {
        view.setQuery(text, false);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitForToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen of this type and then for its progress bar to hide, and checks that the failure was said. */
    public static void assertFailureShown(HomeActivity home, Class<?> type) {
        idleUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        View progress = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.simpleProgressBar);
        idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.showedToast(string(R.string.request_failed)));
    }

    public static String string(int id) {
        return app().getString(id);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The next activity started from the given one, launched for real. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in as the seed user through the login screen and returns the Home screen it opens. */
    public static HomeActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edServerCode, SERVER_CODE);
        type(login, R.id.edContactNo, CONTACT_NO);
        type(login, R.id.edPassword, PASSWORD);
        click(login, R.id.cbTermCondition);
        click(login, R.id.btnLogin);
        return next(login, HomeActivity.class);
    }

    /** Home's vehicle list, once the server's vehicles are in it. */
    public static RecyclerView vehicleList(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
