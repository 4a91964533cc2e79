// Stand-in for AMap's com.amap.api.services.weather.LocalWeatherLiveResult: the answer to a live weather search.
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {

    private LocalWeatherLive liveResult;

    LocalWeatherLiveResult(LocalWeatherLive liveResult) {
        this.liveResult = liveResult;
    }

    public LocalWeatherLive getLiveResult() {
        return liveResult;
    }
}
