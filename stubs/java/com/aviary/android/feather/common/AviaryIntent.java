/*
 * Stand-in for the Aviary photo editor's AviaryIntent, which no registry serves. The editor's
 * content service is not needed by the FeatherActivity stand-in, so the intent it makes names no
 * service: startService finds nothing to start.
 */
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {

    public static Intent createCdsInitIntent(Context context, String apiKeySecret, String billingKey) {
        return new Intent(context, AviaryIntent.class);
    }
}
