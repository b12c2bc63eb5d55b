/*
 * Stand-in for Fabric (io.fabric.sdk.android), the kit loader of a crash-report service that no
 * registry serves. Starting the kits does nothing: the service is out of reach.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
