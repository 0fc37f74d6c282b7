// Stand-in for Google Play services' wallet Address (billing, not served): a plain parcelable value.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds eight fields only; the Play services Address also has getAddress3, getCompanyName and
 * isPostBox, which this stub lacks.
 */
public class Address implements Parcelable {

    /** name, address1, address2, city, state, postalCode, countryCode, phoneNumber */
    private final String[] v;

    public Address(String name, String address1, String address2, String city, String state, String postalCode,
                   String countryCode, String phoneNumber) {
        v = new String[]{name, address1, address2, city, state, postalCode, countryCode, phoneNumber};
    }

    public String getName() { return v[0]; }
    public String getAddress1() { return v[1]; }
    public String getAddress2() { return v[2]; }
    public String getCity() { return v[3]; }
    public String getState() { return v[4]; }
    public String getPostalCode() { return v[5]; }
    public String getCountryCode() { return v[6]; }
    public String getPhoneNumber() { return v[7]; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(v);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            return new Address(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7]);
        }

        @Override
        public Address[] newArray(int size) { return new Address[size]; }
    };
}
