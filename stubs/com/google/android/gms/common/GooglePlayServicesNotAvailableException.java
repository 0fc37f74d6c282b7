// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served): the stand-in services never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
