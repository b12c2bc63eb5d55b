/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennera.tsu.shared.analytics;

public class SimpleAnalytics {
}
