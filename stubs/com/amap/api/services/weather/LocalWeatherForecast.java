// Stand-in for AMap's com.amap.api.services.weather.LocalWeatherForecast: a city's forecast, day by day.
package com.amap.api.services.weather;

import java.util.ArrayList;
import java.util.List;

public class LocalWeatherForecast {

    private final List<LocalDayWeatherForecast> weatherForecast = new ArrayList<LocalDayWeatherForecast>();

    public List<LocalDayWeatherForecast> getWeatherForecast() {
        return weatherForecast;
    }
}
