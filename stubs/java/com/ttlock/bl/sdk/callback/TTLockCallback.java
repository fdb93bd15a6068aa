// Stand-in for com.ttlock.bl.sdk.callback.TTLockCallback of the TTLock Bluetooth SDK (not served
// here). It is a stand-in: only the callbacks this app implements.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.entity.Error;

public interface TTLockCallback {

    void onDeviceConnected(ExtendedBluetoothDevice device);

    void onUnlock(ExtendedBluetoothDevice device, int uid, int uniqueid, long lockTime, Error error);
}
