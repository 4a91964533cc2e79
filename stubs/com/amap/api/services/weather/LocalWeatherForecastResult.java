// Stand-in for AMap's com.amap.api.services.weather.LocalWeatherForecastResult: the answer to a forecast search.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {

    private LocalWeatherForecast forecastResult;

    LocalWeatherForecastResult(LocalWeatherForecast forecastResult) {
        this.forecastResult = forecastResult;
    }

    public LocalWeatherForecast getForecastResult() {
        return forecastResult;
    }
}
