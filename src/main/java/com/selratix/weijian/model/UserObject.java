/*
 * Parcelable model with no fields: writing adds nothing to the parcel, and reading returns a new
 * empty instance without consuming any data.
 */
package com.selratix.weijian.model;

import android.os.Parcel;
import android.os.Parcelable;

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

    public static final Parcelable.Creator<UserObject> CREATOR = new Parcelable.Creator<UserObject>() {
        @Override
        public UserObject createFromParcel(Parcel in) {
            return new UserObject();
        }

        @Override
        public UserObject[] newArray(int size) {
            return new UserObject[size];
        }
    };

}
