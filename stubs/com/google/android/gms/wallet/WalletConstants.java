// Stand-in for Google Play services' WalletConstants (billing, not served): the error codes (values of this stand-in).
package com.google.android.gms.wallet;

public class WalletConstants {

    public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 401;
    public static final int ERROR_CODE_INVALID_PARAMETERS = 402;
    public static final int ERROR_CODE_SPENDING_LIMIT_EXCEEDED = 403;
    public static final int ERROR_CODE_BUYER_ACCOUNT_ERROR = 404;
    public static final int ERROR_CODE_AUTHENTICATION_FAILURE = 405;
    public static final int ERROR_CODE_UNKNOWN = 406;
}
