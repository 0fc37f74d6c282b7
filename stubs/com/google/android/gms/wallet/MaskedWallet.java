// Stand-in for Google Play services' MaskedWallet (billing, not served): a plain parcelable value.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacks getMerchantTransactionId and getEmail, which the Play services MaskedWallet has.
 */
public class MaskedWallet implements Parcelable {

    private final String googleTransactionId;
    private final Address billingAddress;
    private final Address shippingAddress;
    private final String[] paymentDescriptions;

    public MaskedWallet(String googleTransactionId, Address billingAddress, Address shippingAddress,
                        String[] paymentDescriptions) {
        this.googleTransactionId = googleTransactionId;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
        this.paymentDescriptions = paymentDescriptions;
    }

    public String getGoogleTransactionId() { return googleTransactionId; }
    public Address getBillingAddress() { return billingAddress; }
    public Address getShippingAddress() { return shippingAddress; }
    public String[] getPaymentDescriptions() { return paymentDescriptions; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeTypedObject(billingAddress, flags);
        dest.writeTypedObject(shippingAddress, flags);
        dest.writeStringArray(paymentDescriptions);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in.readString(), in.readTypedObject(Address.CREATOR),
                    in.readTypedObject(Address.CREATOR), in.createStringArray());
        }

        @Override
        public MaskedWallet[] newArray(int size) { return new MaskedWallet[size]; }
    };
}
