package com.selratix.weijian.model;

/**
 * 探索详情里一个城市的到访情况。
 */
public class ExplorationCityInfo {

    /**
     * The int fields default to 0 when not set, so a zero num or cityNum cannot be told apart from
     * one that was never set.
     */
    private String proName;
    private String proPinyin;
    private int num;
    /**
     * initColor is a plain int, and no range is checked here.
     */
    private int initColor;
    private String cityName;
    private int cityNum;

    public ExplorationCityInfo() {
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProPinyin() {
        return proPinyin;
    }

    public void setProPinyin(String proPinyin) {
        this.proPinyin = proPinyin;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getInitColor() {
        return initColor;
    }

    public void setInitColor(int initColor) {
        this.initColor = initColor;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityNum() {
        return cityNum;
    }

    public void setCityNum(int cityNum) {
        this.cityNum = cityNum;
    }

}
