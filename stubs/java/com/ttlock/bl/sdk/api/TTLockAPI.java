// Stand-in for com.ttlock.bl.sdk.api.TTLockAPI of the TTLock Bluetooth SDK (not served here; it
// drives a device). It is a stand-in that plays the lock, with no Bluetooth: one lock is connected
// at a time, so connect(mac) makes that MAC the connected one and reports onDeviceConnected; an
// unlock of the connected lock with a non-empty lockKey and aesKeyStr answers onUnlock with
// SUCCESS, any other with LOCK_CONNECT_FAIL. Like the real SDK it answers on a thread of its own,
// not on the caller's.
package com.ttlock.bl.sdk.api;

import android.content.Context;

import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;

import java.util.concurrent.atomic.AtomicInteger;

public class TTLockAPI {

    /** How long a connect takes before onDeviceConnected, as a lock found by a scan would. */
    private static final long CONNECT_TIME_MS = 200;

    private final TTLockCallback callback;
    private final AtomicInteger uniqueId = new AtomicInteger();
    private volatile String connectedMac;

    public TTLockAPI(Context context, TTLockCallback callback) {
        this.callback = callback;
    }

    public void startBleService(Context context) {
        // No Bluetooth service to start.
    }

    public boolean isConnected(String mac) {
        return mac != null && mac.equals(connectedMac);
    }

    public void connect(String mac) {
        new Thread(() -> {
            try {
                Thread.sleep(CONNECT_TIME_MS);
            } catch (InterruptedException e) {
                return;
            }
            connectedMac = mac;
            callback.onDeviceConnected(new ExtendedBluetoothDevice(mac));
        }).start();
    }

    public void unlockByAdministrator(ExtendedBluetoothDevice device, int uid, String lockVersion,
                                      String adminPwd, String lockKey, int lockFlagPos,
                                      long unlockDate, String aesKeyStr, long timezoneOffset) {
        unlock(device, uid, lockKey, aesKeyStr);
    }

    public void unlockByUser(ExtendedBluetoothDevice device, int uid, String lockVersion,
                             long startDate, long endDate, String lockKey, int lockFlagPos,
                             String aesKeyStr, long timezoneOffset) {
        unlock(device, uid, lockKey, aesKeyStr);
    }

    private void unlock(ExtendedBluetoothDevice device, int uid, String lockKey, String aesKeyStr) {
        // A null device means the connected lock.
        final String mac = device != null ? device.getAddress() : connectedMac;
        final boolean opens = isConnected(mac)
                && lockKey != null && !lockKey.isEmpty()
                && aesKeyStr != null && !aesKeyStr.isEmpty();
        final ExtendedBluetoothDevice answering = device != null ? device : new ExtendedBluetoothDevice(mac);
        final int id = uniqueId.incrementAndGet();
        new Thread(() -> callback.onUnlock(answering, uid, id, System.currentTimeMillis(),
                opens ? Error.SUCCESS : Error.LOCK_CONNECT_FAIL)).start();
    }
}
