// Stand-in for AMap's com.amap.api.services.route.WalkPath: a Path made of WalkSteps.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Its steps are parcelled field by field after the Path's own fields.
 */
public class WalkPath extends Path {

    private final List<WalkStep> steps = new ArrayList<WalkStep>();

    public WalkPath() {
    }

    protected WalkPath(Parcel in) {
        super(in);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            WalkStep step = new WalkStep();
            step.setInstruction(in.readString());
            step.setAction(in.readString());
            in.readTypedList(step.getPolyline(), LatLonPoint.CREATOR);
            steps.add(step);
        }
    }

    public List<WalkStep> getSteps() {
        return steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(steps.size());
        for (WalkStep step : steps) {
            dest.writeString(step.getInstruction());
            dest.writeString(step.getAction());
            dest.writeTypedList(step.getPolyline());
        }
    }

    public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
        @Override
        public WalkPath createFromParcel(Parcel in) {
            return new WalkPath(in);
        }

        @Override
        public WalkPath[] newArray(int size) {
            return new WalkPath[size];
        }
    };
}
