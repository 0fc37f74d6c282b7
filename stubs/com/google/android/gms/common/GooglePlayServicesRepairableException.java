// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (" + connectionStatusCode + ")");
    }
}
