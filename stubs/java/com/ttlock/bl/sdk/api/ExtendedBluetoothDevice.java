// Stand-in for com.ttlock.bl.sdk.api.ExtendedBluetoothDevice of the TTLock Bluetooth SDK (not
// served here). It is a stand-in: a found lock known by its MAC address only.
package com.ttlock.bl.sdk.api;

public class ExtendedBluetoothDevice {

    private final String address;

    public ExtendedBluetoothDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
