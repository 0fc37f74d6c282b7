// Stand-in for Google Play services' FullWallet (billing, not served): a plain parcelable value.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the two transaction ids; the Play services FullWallet also gives payment data such as
 * getProxyCard and getEmail.
 */
public class FullWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;

    public FullWallet(String googleTransactionId, String merchantTransactionId) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getGoogleTransactionId() { return googleTransactionId; }
    public String getMerchantTransactionId() { return merchantTransactionId; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), in.readString());
        }

        @Override
        public FullWallet[] newArray(int size) { return new FullWallet[size]; }
    };
}
