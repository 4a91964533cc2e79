// Stand-in for Baidu's com.baidu.location.BDLocationListener: receives BDLocations.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
