// Stand-in for Google Play services' GoogleCloudMessaging (push service, not served): registers with a generated id and reads
// the type of an incoming message intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns a new registration id (there is no push server to ask). */
    public String register(String... senderIds) throws IOException {
        // Returns a new id on every call and makes no network request, unlike the service.
        return "stand-in-" + UUID.randomUUID();
    }

    /** The intent's "message_type" extra; plain messages carry none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
