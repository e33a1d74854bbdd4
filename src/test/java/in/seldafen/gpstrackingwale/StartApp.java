package in.seldafen.gpstrackingwale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.seldafen.gpstrackingwale.utility.PrefManager;

/**
 * The start command (see README): runs the program as the phone does, from the manifest's launcher activity,
 * against the stand-in server, and prints each screen that opens with the texts it shows.
 * Not part of the test suite (the pom leaves it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        new PrefManager(app()).setFirstTimeLaunchLang(true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = show(Robolectric.buildActivity(activityClass(launch), launch).setup().get());
        screen = show(nextScreen(screen));
        click(screen, R.id.btnContinue);
        screen = show(nextScreen(screen));
        type(screen, R.id.edServerCode, SERVER_CODE);
        type(screen, R.id.edContactNo, CONTACT_NO);
        type(screen, R.id.edPassword, PASSWORD);
        click(screen, R.id.cbTermCondition);
        System.out.println("  (signing in as " + CONTACT_NO + " on server code " + SERVER_CODE + ")");
        click(screen, R.id.btnLogin);
        screen = nextScreen(screen);
        idleFor(3000);
        show(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity nextScreen(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        return screen;
    }
}
