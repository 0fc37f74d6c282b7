// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served): the stand-in services never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
