// Stand-in for AMap's com.amap.api.services.weather.LocalWeatherLive: a city's weather now.
package com.amap.api.services.weather;

public class LocalWeatherLive {

    private String city;
    private String weather;
    private String temperature;
    private String windDirection;
    private String windPower;
    private String humidity;

    LocalWeatherLive(String city, String[] f) {
        this.city = city;
        weather = f[0];
        temperature = f[1];
        windDirection = f[2];
        windPower = f[3];
        humidity = f[4];
    }

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public String getHumidity() {
        return humidity;
    }
}
