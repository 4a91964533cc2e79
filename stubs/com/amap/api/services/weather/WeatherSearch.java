// Stand-in for AMap's com.amap.api.services.weather.WeatherSearch: weather comes from AMap's server, which is not reachable here, so a search answers the network failure code on the main looper.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    /** The SDK's rCode for a failed connection to its server. */
    static final int CODE_CONNECTION_ERROR = 27;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final boolean live = query.getType() == WeatherSearchQuery.WEATHER_TYPE_LIVE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (live)
                    listener.onWeatherLiveSearched(null, CODE_CONNECTION_ERROR);
                else
                    listener.onWeatherForecastSearched(null, CODE_CONNECTION_ERROR);
            }
        });
    }
}
