package com.selratix.weijian.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * Holds one recorded position with its coordinates kept as strings. Missing values may arrive as
 * the text "null".
 */
public class LookOneDayPosBean implements Serializable{

	private static final long serialVersionUID = 9109022005467213394L;

	private String lon;
	private String lat;
	private String radius;
	private String address;
	private String cTime;
	private String uTime;
	private LatLng latLng;
	
	/**
	 * Returns null instead of throwing when either coordinate is absent, empty or "null". LatLng
	 * takes latitude first, so "116.4" lon and "39.9" lat give LatLng(39.9, 116.4).
	 */
	public LatLng getLatLngByLocation(){
		String lon = getLon();
		String lat = getLat();
		LatLng latLng =null;
		if(lat==null||lon == null){
			
		}else{
			Double ln= Double.valueOf(lon);
			Double lt= Double.valueOf(lat);
			latLng = new LatLng(lt, ln);
		}
		
		return latLng;
	}
	
	/**
	 * Like getLatLngByLocation, this returns null when either coordinate is absent. It also caches
	 * the result in latLng.
	 */
	public LatLng getLatLng() {
		String lon = getLon();
		String lat = getLat();
		if(lat==null||lon == null){
			return null;
		}
		double lngDouble = Double.parseDouble(lon);
		double latDouble = Double.parseDouble(lat);
		LatLng l1 = new LatLng(latDouble,lngDouble);
		latLng = l1;
		return latLng;
	}
	
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	
	public String getRadius() {
		return radius;
	}
	
	public void setRadius(String radius) {
		this.radius = radius;
	}
	
	public String getAddress() {
		// Treats null, empty and the literal string "null" alike, so callers always get a non-null
		// string.
		if(address==null||address.equals("null")||address.equals("")){
			return "";
		}
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getuTime() {
		return uTime;
	}
	public void setuTime(String uTime) {
		this.uTime = uTime;
	}
	
	public String getcTime() {
		return cTime;
	}
	
	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getLon() {
		// Normalises empty and "null" text to a real null so callers need only one check; getLat
		// does the same.
		if(lon!=null&&(!(lon.equals("")))&&(!(lon.equals("null")))){
			return lon;
		}else{
			return null;
		}
	}
	
	public void setLon(String lon) {
		this.lon = lon;
	}
	
	public String getLat() {
		if(lat!=null&&(!(lat.equals("")))&&(!(lat.equals("null")))){
			return lat;
		}else{
			return null;
		}
	}
	
	public void setLat(String lat) {
		this.lat = lat;
	}

	@Override
	public String toString() {
		return "LookOneDayPosBean [lon=" + lon + ", lat="
				+ lat + ", radius=" + radius + ", address=" + address
				+ ", cTime=" + cTime + ", uTime=" + uTime + ", latLng="
				+ latLng + "]";
	}
}
