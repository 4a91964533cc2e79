/*
 * Distance helpers: the great-circle distance between coordinates in meters, distance strings with
 * Chinese unit suffixes, and an address built from a Pos record's city, district and street.
 */
package com.selratix.weijian.common;

import android.text.TextUtils;

import com.selratix.weijian.dbmodel.Pos;
import com.selratix.weijian.model.UserLocation;

import java.text.DecimalFormat;

public class DistanceUtil {
	
	private static final double EARTH_RADIUS = 6378137.0;// 单位M
	
	public static double getDistance(double lat_a, double lng_a, double lat_b, double lng_b) {

		double radLat1 = (lat_a * Math.PI / 180.0);

		double radLat2 = (lat_b * Math.PI / 180.0);

		double a = radLat1 - radLat2;

		double b = (lng_a - lng_b) * Math.PI / 180.0;

		// Haversine formula on the angular differences; multiplying by EARTH_RADIUS turns the
		// central angle into meters.
		double s = 2 * Math
				.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;

		// Rounds to four decimals, e.g. 1234.567891 becomes 1234.5679.
		s = Math.round(s * 10000d) / 10000d;

		return s;
	}
	
	public static double getDistance(UserLocation loc_1, UserLocation loc_2) {
		return getDistance(loc_1.getLatitude(), loc_1.getLongitude(), loc_2.getLatitude(), loc_2.getLongitude());
	}
	
	public static String formatDistance(float distance) {
		// At or under 1000 the fraction is truncated, so 999.9 gives "999米"; above it the value is
		// shown in kilometers with one decimal, so 1534.6 gives "1.5公里".
		if (distance <= 1000) {
			return ((int)distance) + "米";
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format((float)distance/1000f) + "公里";
		}
	}

	/**
	 * Same thresholds as formatDistance; only the kilometer suffix differs.
	 */
	public static String formatDistanceMeter(float distance) {
		if (distance <= 1000) {
			return ((int)distance) + "米";
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format((float)distance/1000f) + "千米";
		}
	}
	
	public static String fromPosAddress(Pos p) {
	    // Null gives an empty string; the parts are joined with no separator and empty ones are
	    // skipped.
	    String address = "";
	    if (p == null) {
	        return address; 
	    }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(p.getCity())) {
            sb.append(p.getCity());
        }
        if (!TextUtils.isEmpty(p.getDistrict())) {
            sb.append(p.getDistrict());
        }
        if (!TextUtils.isEmpty(p.getStreet())) {
            sb.append(p.getStreet());
        }
        address = sb.toString();
	    return address;
	}
}
