// Stand-in for com.ttlock.bl.sdk.util.GsonUtil of the TTLock Bluetooth SDK (not served here). It
// is a stand-in: plain Gson serialisation.
package com.ttlock.bl.sdk.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
