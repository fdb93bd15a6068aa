/*
 * Checks where SplashActivity sends the user, based only on the "login" preferences and with no
 * server involved. routeFromSplash runs the splash, advances the main looper and returns the
 * intent the splash started.
 */
package co.obleza.livdo;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.LoginActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes to login, or to home when the "login" preferences say logged in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 800 ms so work the splash posted within that window runs; by
        // then the splash must be finishing.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesToLoginWhenLoggedOut() {
        assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void splashRoutesToHomeWhenLoggedIn() {
        // commit() writes synchronously, so the values are in place when the splash reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("logged", true).putString("storage_token", "Bearer t1").putString("user_id", "m1").commit();
        Intent next = routeFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A logged-in start passes intent_crash 1 and copies the token and user id from the
        // preferences into Constants.
        assertEquals(1, next.getIntExtra("intent_crash", 0));
        assertEquals("Bearer t1", Constants.token);
        assertEquals("m1", Constants.user_id);
    }
}
