package co.obleza.livdo;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.obleza.livdo.view.activities.MainActivity;

import static org.junit.Assert.assertEquals;

/** J2-J8: log in, passwords, the home screen, log out, no connection, the push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestSupport {

    @Test
    public void homeLoadsConfigsAndUserDetails() {
        MainActivity home = logIn("owner@example.com", "owner123");
        waitFor(() -> home.getSupportActionBar().getTitle() != null);
        assertEquals(MainActivity.appConfigs.getSpace_name(), home.getSupportActionBar().getTitle().toString());
        assertEquals("Welcome to " + MainActivity.appConfigs.getSpace_name() + "!",
                ((TextView) home.findViewById(R.id.welcome)).getText().toString());
    }
}
