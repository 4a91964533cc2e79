// Stand-in for AMap's com.amap.api.services.weather.LocalDayWeatherForecast: one day of a forecast.
package com.amap.api.services.weather;

public class LocalDayWeatherForecast {

    private String date;
    private String week;
    private String dayWeather;
    private String nightWeather;
    private String dayTemp;
    private String nightTemp;
    private String dayWindDirection;
    private String nightWindDirection;
    private String dayWindPower;
    private String nightWindPower;

    LocalDayWeatherForecast(String date, String week, String[] f) {
        this.date = date;
        this.week = week;
        dayWeather = f[0];
        nightWeather = f[1];
        dayTemp = f[2];
        nightTemp = f[3];
        dayWindDirection = f[4];
        nightWindDirection = f[5];
        dayWindPower = f[6];
        nightWindPower = f[7];
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public String getDayTemp() {
        return dayTemp;
    }

    public String getNightTemp() {
        return nightTemp;
    }

    public String getDayWindDirection() {
        return dayWindDirection;
    }

    public String getNightWindDirection() {
        return nightWindDirection;
    }

    public String getDayWindPower() {
        return dayWindPower;
    }

    public String getNightWindPower() {
        return nightWindPower;
    }
}
