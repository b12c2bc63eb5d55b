/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that no registry
 * serves. Reports go nowhere: the service is out of reach.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
