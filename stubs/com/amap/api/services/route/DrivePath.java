// Stand-in for AMap's com.amap.api.services.route.DrivePath: a Path made of DriveSteps.
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps come only from the route search, which the app never runs, so the list stays empty and is not parcelled.
 */
public class DrivePath extends Path {

    private final List<DriveStep> steps = new ArrayList<DriveStep>();

    public List<DriveStep> getSteps() {
        return steps;
    }

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel in) {
            return new DrivePath();
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
