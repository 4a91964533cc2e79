/*
 * Shows the live weather and a multi-day forecast for one city using the AMap WeatherSearch
 * service. On create it builds a ListView whose header holds the live conditions, picks the header
 * background from the current hour, and starts a live query and a forecast query for the city
 * stored in user preferences. Both queries report back through this activity's listener callbacks:
 * the live result fills the header text, and the forecast result drops today, feeds the adapter,
 * closes the progress dialog and reveals the weather layout. Picking a city in ChangeCityActivity
 * reruns both queries. A TimerTask on a background thread sends a code to a main-thread Handler,
 * which changes the header background.
 */
package com.selratix.weijian.ui.me.weather;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 天气页面
 * 
 */
public class WeatherActivity extends BaseMeActivity implements
		WeatherSearch.OnWeatherSearchListener {
	private static final String TAG = "WeatherActivity";
	/**
	 * Sent when opening ChangeCityActivity; onActivityResult acts only when this code comes back
	 * together with RESULT_CODE_CHANGE.
	 */
	public static final int REQUEST_CODE_CHANGE = 2;
	public static final int RESULT_CODE_CHANGE = 1;
	private static final int REQUEST_CODE_WEATHER = 1;
	private static final int RESULT_CODE_WEATHER = 3;
	private ListView mListView;
	private WeatherSearchQuery mQuery;
	private WeatherSearch mWeatherSearch;
	private LocalWeatherLive weatherLive;
	private LocalWeatherForecast weatherForecast;
	/**
	 * Stays null until the first successful forecast result, and the adapter counts null as zero
	 * rows.
	 */
	private List<LocalDayWeatherForecast> forecastList = null;
	private WeatherAdapter adapeter;
	private ProgressingDialog progressingDialog;
	private TextView tvShidu, tvTemprature, tvWeather, tvWindDir;
	private ImageView ivDiao;
	private String cityName;
	private LinearLayout llWeather;
	private RelativeLayout rlBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the page into rlBody, a container from the base activity, and attaches it at
		// once so findViewById can find lv_weather.
		getLayoutInflater().inflate(R.layout.activity_weather, rlBody, true);
		// iniView must run first: it finds rlBg and ivDiao inside the list header, which
		// initWeather uses, and it sets cityName, which both searches read.
		iniView();
		initWeather();
		searchLiveWeather();
		searchForcastsWeather();
		// java.util.Timer runs the task a single time, 60 seconds from now, with no repeat period.
		timer.schedule(task, 60000);
	}

	/**
	 * Each call makes a new WeatherSearch and overwrites mQuery and mWeatherSearch; the result
	 * arrives asynchronously in onWeatherForecastSearched.
	 */
	private void searchForcastsWeather() {
		mQuery = new WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
		mWeatherSearch = new WeatherSearch(this);
		mWeatherSearch.setOnWeatherSearchListener(this);
		mWeatherSearch.setQuery(mQuery);
		mWeatherSearch.searchWeatherAsyn(); 
	}

	/**
	 * The result of this query arrives in onWeatherLiveSearched.
	 */
	private void searchLiveWeather() {
		mQuery = new WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_LIVE);
		mWeatherSearch = new WeatherSearch(this);
		mWeatherSearch.setOnWeatherSearchListener(this);
		mWeatherSearch.setQuery(mQuery);
		mWeatherSearch.searchWeatherAsyn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CHANGE
				&& resultCode == RESULT_CODE_CHANGE) {
			// ChangeCityActivity returns the chosen city under the "city" extra.
			String city = data.getStringExtra("city");
			tvTitle.setText(city);
			cityName=city;
			searchForcastsWeather();
			searchLiveWeather();
			// Redraws the existing rows, because the new forecast arrives later through the
			// callback.
			adapeter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initWeather() {
		// Hours 4 to 6 select the dawn background, 7 to 17 the daylight one, and any other hour
		// the dark one with ivDiao shown; for example 5 gives dawn, 12 gives daylight, and 18 or 2
		// give dark.
		int timeLine = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (timeLine >= 4 && timeLine < 7) {
			rlBg.setBackground(getResources().getDrawable(
					R.drawable.icon_lingce_bg));
			ivDiao.setVisibility(View.GONE);

		} else if (timeLine >= 7 && timeLine < 18) {
			rlBg.setBackground(getResources().getDrawable(
					R.drawable.icon_light_bg));
			ivDiao.setVisibility(View.GONE);
		} else {
			rlBg.setBackground(getResources()
					.getDrawable(R.drawable.icon_dark_bg));
			ivDiao.setVisibility(View.VISIBLE);
		}
	}

	private void iniView() {
		// Reuses the dialog across calls rather than building a new one each time.
		if(null==progressingDialog){
			progressingDialog = new ProgressingDialog(this,
					R.string.loading);
		}
		// Setup runs only while the dialog is hidden; because show() is called inside this block,
		// a repeated call made while loading skips it.
		if (!progressingDialog.isShowing()) {
			mListView = (ListView) findViewById(R.id.lv_weather);
			llWeather = (LinearLayout) findViewById(R.id.ll_weather);
			tvTitle.setText(mUserPreference.getLocCity());
			tvPre.setVisibility(View.VISIBLE);
			tvPre.setText(R.string.weather_change);
			progressingDialog.show();
			llWeather.setVisibility(View.GONE);
			// The header is inflated without a parent, so its views are looked up on headerView,
			// not on the activity.
			View headerView = getLayoutInflater().inflate(
					R.layout.weather_forcast_head, null, false);
			tvShidu = (TextView) headerView.findViewById(R.id.tv_shidu);
			tvTemprature = (TextView) headerView
					.findViewById(R.id.tv_temperature);
			tvWeather = (TextView) headerView.findViewById(R.id.tv_weaclass);
			tvWindDir = (TextView) headerView.findViewById(R.id.tv_windir);
			rlBg = (RelativeLayout) headerView.findViewById(R.id.rl_time_bg);
			ivDiao = (ImageView) headerView.findViewById(R.id.iv_Diao);

			// The header is added before setAdapter, which older ListView versions require.
			mListView.addHeaderView(headerView);
			adapeter = new WeatherAdapter();
			mListView.setAdapter(adapeter);
			// Read after the title is set; this is the city that both initial searches query.
			cityName=UserPreference.getInstance(getApplicationContext()).getLocCity();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPreview() {
		// Passes the current city so the picker can start from it.
		startActivityForResult(new Intent(WeatherActivity.this, ChangeCityActivity.class).putExtra("city",cityName), REQUEST_CODE_CHANGE);
	}

	@Override
	public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
		// Only an rCode of 0 fills the header. Any other code is shown as the SDK's error number.
		if (rCode == 0) {
			if (localWeatherLiveResult != null
					&& localWeatherLiveResult.getLiveResult() != null) {
				weatherLive = localWeatherLiveResult.getLiveResult();
				// The title is replaced by the city name the service returns.
				tvTitle.setText(weatherLive.getCity());
				tvWeather.setText(weatherLive.getWeather());
				tvTemprature.setText(weatherLive.getTemperature());
				// For example, direction "东" and power "3" give "东风 3级"; in the humidity line, %%
				// prints a literal percent, so "60" gives "湿度 60%".
				tvWindDir.setText(String.format("%s风 %s级",weatherLive.getWindDirection(), weatherLive.getWindPower()));
				tvShidu.setText(String.format("湿度 %s%%", weatherLive.getHumidity()));
			} else {
				ToastUtil.showToast(this, R.string.weather_select_erro);
			}
		} else {
			ToastUtil.showToast(this, String.valueOf(rCode));
		}

	}

	@Override
	public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
		if (rCode == 0) {
			// The list must be non-empty because its first entry is removed below.
			if (localWeatherForecastResult != null
					&& localWeatherForecastResult.getForecastResult() != null
					&& localWeatherForecastResult.getForecastResult()
							.getWeatherForecast() != null
					&& localWeatherForecastResult.getForecastResult()
							.getWeatherForecast().size() > 0) {
				weatherForecast = localWeatherForecastResult.getForecastResult();
				forecastList = weatherForecast.getWeatherForecast();
				// Removes an entry from the list the SDK returned, so row 0 becomes tomorrow; for
				// example a 4-day result leaves 3 rows.
				forecastList.remove(0);//去除今天
				adapeter.notifyDataSetChanged();
				// The dialog is dismissed and llWeather shown only here, on a forecast that passed
				// every check.
				progressingDialog.dismiss();
				llWeather.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showToast(this, R.string.weather_select_erro);
			}
		} else {
			ToastUtil.showToast(this, R.string.weather_select_erro);
		}
	}

	
	Timer timer = new Timer();
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; codes 1 to 3 match the three hour ranges in initWeather.
	 */
	Handler handler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				rlBg.setBackground(getResources().getDrawable(
						R.drawable.icon_lingce_bg));
				ivDiao.setVisibility(View.GONE);
				break;
			case 2:
				rlBg.setBackground(getResources().getDrawable(
						R.drawable.icon_light_bg));
				ivDiao.setVisibility(View.GONE);
				break;
			case 3:
				rlBg.setBackground(getResources().getDrawable(
						R.drawable.icon_dark_bg));
				ivDiao.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's thread, which must not change views, so it only sends a code to
			// the handler.
			int timeLine = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (timeLine >= 4 && timeLine < 7) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			} else if (timeLine >= 7 && timeLine < 18) {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		}
	};

	private class WeatherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives zero rows, so the ListView can show just the header before any
			// forecast arrives.
			return forecastList == null ? 0 : forecastList.size();
		}
		@Override
		public Object getItem(int position) {
			return forecastList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row carries its ViewHolder in its tag, so only newly inflated rows pay
			// for findViewById.
			ViewHolder holder = null; 
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_weather_forecast, null, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			LocalDayWeatherForecast forcast = forecastList.get(position);
			// Labels depend on position after today was removed: 0 is tomorrow, 1 the day after,
			// and every later row gets the same third label.
			if(position==0){
				holder.tv_when.setText("明天");
			}else if(position==1){
				holder.tv_when.setText("后天");
			}else{
				holder.tv_when.setText("大后天");
			}
			// Week values "1" to "7" become 周一 to 周日, and any other value is shown as it came.
			String week = forcast.getWeek();
			if(week.equals("1")){
				week="周一";
			}else if(week.equals("2")){
				week="周二";
			}else if(week.equals("3")){
				week="周三";
			}else if(week.equals("4")){
				week="周四";
			}else if(week.equals("5")){
				week="周五";
			}else if(week.equals("6")){
				week="周六";
			}else if(week.equals("7")){
				week="周日";
			}
			holder.tv_date.setText(forcast.getDate()+" "+week);
			holder.tv_today_weather.setText(forcast.getDayWeather());
			holder.tv_today_temperature.setText(forcast.getDayTemp() + "℃");
			// Only for these two direction values is "风 " left out; for example "东" with power "3"
			// gives "东风 3级", while "无风向" with "3" gives "无风向3级".
			if(forcast.getDayWindDirection().equals("无风向")||forcast.getDayWindDirection().equals("旋转不定")){
				holder.tv_today_windydir.setText(forcast.getDayWindDirection()+ forcast.getDayWindPower() + "级");
			}else{
				holder.tv_today_windydir.setText(forcast.getDayWindDirection() + "风 " + forcast.getDayWindPower() + "级");
			}
			holder.tv_night_weather.setText(forcast.getNightWeather());
			holder.tv_night_temperature.setText(forcast.getNightTemp() + "℃");
			if(forcast.getNightWindDirection().equals("无风向")||forcast.getNightWindDirection().equals("旋转不定")){
				holder.tv_night_windydir.setText(forcast.getNightWindDirection()+ forcast.getNightWindPower() + "级");
			}else{
				holder.tv_night_windydir.setText(forcast.getNightWindDirection()
						+ "风 " + forcast.getNightWindPower() + "级");
			}
			return convertView;
		}

		}
	
	/**
	 * Holds the eight text views of one forecast row so getView can refill a recycled row without
	 * looking them up again.
	 */
	class ViewHolder {
		private TextView tv_when;
		private TextView tv_date;
		private TextView tv_today_weather;
		private TextView tv_today_temperature;
		private TextView tv_today_windydir;
		private TextView tv_night_weather;
		private TextView tv_night_temperature;
		private TextView tv_night_windydir;

		public ViewHolder(View view) {
			tv_when = (TextView) view.findViewById(R.id.tv_when);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_today_weather = (TextView) view.findViewById(R.id.tv_today_weather);
			tv_today_temperature = (TextView) view.findViewById(R.id.tv_today_temperature);
			tv_today_windydir = (TextView) view.findViewById(R.id.tv_today_windydir);
			tv_night_weather = (TextView) view.findViewById(R.id.tv_night_weather);
			tv_night_temperature = (TextView) view.findViewById(R.id.tv_night_temperature);
			tv_night_windydir = (TextView) view.findViewById(R.id.tv_night_windydir);
		}
	}
	}
