/*
 * Stand-in for Google Play services' Result (GoogleApiClient era), written for this project from its
 * callers; not Google's code.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
