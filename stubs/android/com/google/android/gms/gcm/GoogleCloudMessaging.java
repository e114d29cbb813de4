/*
 * Stand-in for Google Cloud Messaging (not served by any package registry): register answers a
 * registration token made on this device for the sender, the same for the whole run.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String deviceId = UUID.randomUUID().toString();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0)
            throw new IOException("No sender id");
        return senderIds[0] + ":" + deviceId;
    }
}
