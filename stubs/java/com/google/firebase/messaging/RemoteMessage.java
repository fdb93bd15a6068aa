// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging (served
// only for AndroidX builds, and the push service cannot be reached). It is a stand-in: a message
// holding its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
