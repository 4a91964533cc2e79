// Stand-in for AMap's com.amap.api.services.route.BusPath: a Path made of BusSteps.
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps come only from the route search, which the app never runs, so the list stays empty and is not parcelled.
 */
public class BusPath extends Path {

    private final List<BusStep> steps = new ArrayList<BusStep>();

    public List<BusStep> getSteps() {
        return steps;
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            // Reads nothing back, so distance and duration return as zero, unlike the SDK's
            // BusPath, which restores them.
            return new BusPath();
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
