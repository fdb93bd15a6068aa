package co.obleza.livdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import co.obleza.livdo.view.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app in Robolectric from the manifest's launcher,
 * lets the splash route, and prints the screen it reached with the texts it shows. Given the
 * system properties email and password, it types them into the login screen as a user would and
 * prints the screen that the login leads to. Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        String email = System.getProperty("email", "");
        if (!email.isEmpty() && screen.findViewById(R.id.enter_email) != null) {
            show(screen);
            ((TextView) screen.findViewById(R.id.enter_email)).setText(email);
            screen.findViewById(R.id.submit_btn_login).performClick();
            View password = screen.findViewById(R.id.enter_pass);
            Intent next = waitForNext(screen, () -> password.getVisibility() == View.VISIBLE);
            if (next == null) {
                ((TextView) password).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.submit_btn_login).performClick();
                next = waitForNext(screen, () -> false);
            }
            if (next != null) {
                screen = open(next);
            }
        }
        show(screen);
    }

    /** Idles the main looper until the screen starts another or the condition holds (5 s at most). */
    private static Intent waitForNext(Activity screen, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null || done.getAsBoolean()) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Lets the screen's first requests answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen;
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
