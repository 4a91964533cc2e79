// Stand-in for AMap's com.amap.api.services.weather.WeatherSearch: weather comes from AMap's server, which is not reachable here; a search answers, on the main looper, the weather a test or the "amap.weather" setting hands in for its city, else the network failure code.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    /** The SDK's rCode for a failed connection to its server. */
    static final int CODE_CONNECTION_ERROR = 27;

    private static String testWeather;

    /**
     * The weather from now on (for tests); overrides the system property "amap.weather", of the same
     * form: city|weather,temperature,windDirection,windPower,humidity|day|day..., each day (today
     * first) dayWeather,nightWeather,dayTemp,nightTemp,dayWindDirection,nightWindDirection,
     * dayWindPower,nightWindPower.
     */
    public static void setTestWeather(String weather) {
        testWeather = weather;
    }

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
        String given = testWeather != null ? testWeather : System.getProperty("amap.weather");
        final String[] w = given == null ? null : given.split("\\|");
        // the city as named with or without 市
        final boolean known = w != null && query.getCity() != null
                && w[0].replaceAll("市$", "").equals(query.getCity().replaceAll("市$", ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (!known) {
                    if (live)
                        listener.onWeatherLiveSearched(null, CODE_CONNECTION_ERROR);
                    else
                        listener.onWeatherForecastSearched(null, CODE_CONNECTION_ERROR);
                } else if (live) {
                    listener.onWeatherLiveSearched(new LocalWeatherLiveResult(new LocalWeatherLive(w[0], w[1].split(","))), 0);
                } else {
                    LocalWeatherForecast forecast = new LocalWeatherForecast();
                    Calendar day = Calendar.getInstance();
                    for (int i = 2; i < w.length; i++, day.add(Calendar.DATE, 1))
                        forecast.getWeatherForecast().add(new LocalDayWeatherForecast(
                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                                String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1), w[i].split(",")));
                    listener.onWeatherForecastSearched(new LocalWeatherForecastResult(forecast), 0);
                }
            }
        });
    }
}
