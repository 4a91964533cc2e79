// Stand-in for Baidu's com.baidu.mapapi.map.UiSettings: keeps the gesture and compass switches the code sets.
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean allGesturesEnabled = true;
    private boolean overlookingGesturesEnabled = true;
    private boolean compassEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    /**
     * Only stored; the SDK shows a compass when enabled.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
