/*
 * Serializable value pairing an area name with a slide setting string; it can be built empty and
 * filled through setters, or given both values at once.
 */
package com.selratix.weijian.controller.riskarea;

import java.io.Serializable;

/**
 * 高危区域对象
 * 
 */
public class AreaObject implements Serializable {
	private static final String TAG = AreaObject.class.getSimpleName();
	private String areaName; //Area Name 区域名称
	private String slide;  //slide 区域配置
	
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getSlide() {
		return slide;
	}

	public void setSlide(String slide) {
		this.slide = slide;
	}

	/**
	 * The first argument is stored as the area name.
	 */
	public AreaObject(String poiName, String slide) {
		this.areaName = poiName;
		this.slide = slide;
	}
	
	public AreaObject() {
	}
}
