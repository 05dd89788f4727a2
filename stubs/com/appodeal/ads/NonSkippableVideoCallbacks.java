/*
 * Stand-in for the Appodeal ads SDK's NonSkippableVideoCallbacks, written for this project from its
 * callers; not Appodeal's code. Only the type is used (the callers clear it with null).
 */
package com.appodeal.ads;

public interface NonSkippableVideoCallbacks {
}
