package com.selratix.weijian;

/**
 * Holds the permission name strings this package declares or uses.
 */
public final class Manifest { 

  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE= "android.permission.BAIDU_LOCATION_SERVICE";

    public static final String permission= "com.selratix.weijian.permission";
  }
}
