// Stand-in for AMap's com.amap.api.services.route.DrivePath: a Path made of DriveSteps.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Its steps are parcelled field by field after the Path's own fields.
 */
public class DrivePath extends Path {

    private final List<DriveStep> steps = new ArrayList<DriveStep>();

    public DrivePath() {
    }

    protected DrivePath(Parcel in) {
        super(in);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            DriveStep step = new DriveStep();
            step.setInstruction(in.readString());
            step.setAction(in.readString());
            step.setRoad(in.readString());
            step.setDistance(in.readFloat());
            in.readTypedList(step.getPolyline(), LatLonPoint.CREATOR);
            steps.add(step);
        }
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(steps.size());
        for (DriveStep step : steps) {
            dest.writeString(step.getInstruction());
            dest.writeString(step.getAction());
            dest.writeString(step.getRoad());
            dest.writeFloat(step.getDistance());
            dest.writeTypedList(step.getPolyline());
        }
    }

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel in) {
            return new DrivePath(in);
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
