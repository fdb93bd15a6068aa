package co.obleza.livdo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import co.obleza.livdo.lock.Operation;
import co.obleza.livdo.view.activities.DoorAccessActivity;
import co.obleza.livdo.view.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The door locks, synced from the lock cloud, and opening one through the lock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorAccessJobsTest extends TestSupport {

    private static final String MAIN_DOOR = "5C:A3:11:7E:42:01", ROOM_DOOR = "5C:A3:11:7E:42:02";

    /** The door screen opened from the home tile, once it lists this many keys. */
    private RecyclerView locks(String email, String password, int count) {
        MainActivity home = logIn(email, password);
        View tile = home.findViewById(R.id.dooraccess_button);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        DoorAccessActivity doors = start(DoorAccessActivity.class, waitForStart(home));
        RecyclerView list = doors.findViewById(R.id.rview);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.list_lock).performClick();
    }

    @Test
    public void doorScreenListsTheSyncedKeysWithBattery() {
        RecyclerView list = locks("owner@example.com", "owner123", 2);
        assertEquals(Arrays.asList("Main Door", "Battery: ", "86", "Unlock"), texts(row(list, 0)));
        assertEquals(Arrays.asList("Meeting Room Door", "Battery: ", "64", "Unlock"), texts(row(list, 1)));
    }

    @Test
    public void tapOpensTheLockConnectedOrNot() {
        RecyclerView list = locks("owner@example.com", "owner123", 2);
        tap(list, 0); // not connected yet: connects, and the Application unlocks once it is
        assertEquals(Operation.CLICK_UNLOCK, MainLockApplication.bleSession.getOperation());
        waitForToast("Unlocked successfully");

        ShadowToast.reset();
        tap(list, 0); // connected: the adapter unlocks at once, with no new connect
        assertEquals(Operation.UNLOCK, MainLockApplication.bleSession.getOperation());
        waitForToast("Unlocked successfully");

        ShadowToast.reset();
        tap(list, 1); // one lock is connected at a time: the room door connects in place of the main door
        waitForToast("Unlocked successfully");
        assertTrue(MainLockApplication.mTTLockAPI.isConnected(ROOM_DOOR));
        assertFalse(MainLockApplication.mTTLockAPI.isConnected(MAIN_DOOR));
        ShadowToast.reset();
        tap(list, 0); // so the main door connects again rather than the unlock going to the room door
        assertEquals(Operation.CLICK_UNLOCK, MainLockApplication.bleSession.getOperation());
        waitForToast("Unlocked successfully");
    }

    @Test
    public void lockServerFailureEndsTheLoading() {
        MainActivity home = logIn("owner@example.com", "owner123");
        home.findViewById(R.id.dooraccess_button).performClick();
        Intent intent = waitForStart(home);
        server.stop();
        DoorAccessActivity doors = start(DoorAccessActivity.class, intent);
        waitForToast("Some error occurred");
        assertEquals(View.INVISIBLE, doors.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void newLockAccountRegistersAndUnlocks() {
        RecyclerView list = locks("member@example.com", "member123", 1);
        assertEquals("Main Door", texts(row(list, 0)).get(0));
        tap(list, 0);
        waitForToast("Unlocked successfully");
    }

    @Test
    public void connectOfAnotherLockSendsNothingAndTheConnectedLockUnlocksAtOnce() {
        RecyclerView list = locks("owner@example.com", "owner123", 2);
        ShadowToast.reset();
        MainLockApplication.bleSession.setOperation(Operation.CLICK_UNLOCK);
        MainLockApplication.bleSession.setLockmac(MAIN_DOOR);
        MainLockApplication.mTTLockAPI.connect(ROOM_DOOR);
        waitFor(() -> MainLockApplication.mTTLockAPI.isConnected(ROOM_DOOR));
        long settled = System.currentTimeMillis() + 300; // the connect callback has run by then
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(0, ShadowToast.shownToastCount()); // no unlock was sent
        assertEquals(Operation.CLICK_UNLOCK, MainLockApplication.bleSession.getOperation());

        tap(list, 1); // that lock is connected now
        waitForToast("Unlocked successfully");
    }
}
