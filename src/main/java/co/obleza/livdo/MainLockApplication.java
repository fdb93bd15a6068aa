package co.obleza.livdo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import co.obleza.livdo.lock.BleSession;
import co.obleza.livdo.lock.DbService;
import co.obleza.livdo.lock.Lock;
import co.obleza.livdo.lock.Operation;
import co.obleza.livdo.utils.Constants;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;

/**
 * Holds the one lock API of the app and the session that LocksAdapter fills when it has to connect
 * before unlocking. The lock API answers off the main thread, so results are shown through a
 * main-looper Handler.
 */
public class MainLockApplication extends Application {

    public static TTLockAPI mTTLockAPI;
    public static BleSession bleSession = new BleSession();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        mTTLockAPI = new TTLockAPI(this, callback);
        mTTLockAPI.startBleService(this);
    }

    private final TTLockCallback callback = new TTLockCallback() {

        @Override
        public void onDeviceConnected(ExtendedBluetoothDevice device) {
            // LocksAdapter asked for an unlock of this lock while it was not connected: send it
            // now, as admin or as user, the same way LocksAdapter does when connected.
            if (bleSession.getOperation() == Operation.CLICK_UNLOCK
                    && device.getAddress().equals(bleSession.getLockmac())) {
                Lock lock = DbService.getKeyByLockmac(device.getAddress());
                if (lock.isAdmin()) {
                    mTTLockAPI.unlockByAdministrator(device, Constants.open_id,
                            lock.getLockVersion(), lock.getAdminPwd(), lock.getLockKey(),
                            lock.getLockFlagPos(), System.currentTimeMillis(),
                            lock.getAesKeyStr(), lock.getTimezoneRawOffset());
                } else {
                    mTTLockAPI.unlockByUser(device, Constants.open_id,
                            lock.getLockVersion(), lock.getStartDate(), lock.getEndDate(),
                            lock.getLockKey(), lock.getLockFlagPos(), lock.getAesKeyStr(),
                            lock.getTimezoneRawOffset());
                }
                bleSession.setOperation(Operation.UNLOCK);
            }
        }

        @Override
        public void onUnlock(ExtendedBluetoothDevice device, int uid, int uniqueid, long lockTime, Error error) {
            final String text = error == Error.SUCCESS
                    ? "Unlocked successfully"
                    : "Unlock failed: " + error.getErrorMsg();
            mainHandler.post(() -> Toast.makeText(MainLockApplication.this, text, Toast.LENGTH_LONG).show());
        }
    };
}
