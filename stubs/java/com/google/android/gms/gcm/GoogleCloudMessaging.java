/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), a push service that no registry here
 * serves. Registering hands back a registration id made locally for the sender ids, as a reachable
 * service does; a message handed in is typed by its "message_type" extra (a plain message
 * when it has none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Never throws and has no main-thread check, unlike the library's, which throws IOException
     * when called there.
     */
    public String register(String... senderIds) throws IOException {
        return "local-" + UUID.nameUUIDFromBytes(String.join(",", senderIds).getBytes());
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
