// Stand-in for com.ttlock.bl.sdk.entity.Error of the TTLock Bluetooth SDK (not served here). It is
// a stand-in: only the results the stand-in lock gives.
package com.ttlock.bl.sdk.entity;

public enum Error {
    SUCCESS("success"),
    LOCK_CONNECT_FAIL("lock connect fail");

    private final String errorMsg;

    Error(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
