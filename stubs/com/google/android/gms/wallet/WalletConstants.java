// Stand-in for Google Play services' WalletConstants (billing, not served): the error code the app reads (value of this stand-in).
package com.google.android.gms.wallet;

public class WalletConstants {

    public static final int ERROR_CODE_UNKNOWN = 406;
}
