package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no fields, so nothing is written to the parcel.
 */
public class UserObject implements Parcelable {
    public UserObject() {
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
    }

}
