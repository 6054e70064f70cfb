/*
 * Shows the wake-up summary after the alarm is dismissed: today's weather for the first stored
 * city, plus the alarm time and tip. onCreate reads a JSON array string from the weather
 * preferences and the alarm values from the app settings preferences. It parses the array's first
 * object into a map of display strings keyed by ConstValue names. onCreateView then fills the
 * weather card and the alarm info from those fields in the main color. When the JSON is missing or
 * fails to parse, todayWeather stays null and the weather card is left as inflated.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WakeUpInfoFragment extends BaseFragment {

    private final String TAG = "WakeUpInfoFragment";

    private int alarmHour, alarmMin;
    private String alarmTip;
    private SharedPreferences weatherSp;
    private SharedPreferences appInfoSp;
    /**
     * Null until initData parses the weather JSON successfully; setCityTodayWeatherView returns
     * early when it is null.
     */
    HashMap<String, String> todayWeather;

    private int mainColor;

    public WakeUpInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wake_up_info, container, false);
        setToolBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR, rootView);

        // colorId is set by setToolBar on the line above, so this lookup must follow it.
        mainColor = getActivity().getResources().getColor(colorId);


        View cityWeatherView = rootView.findViewById(R.id.city_weather_cardview);
        setCityTodayWeatherView(todayWeather, cityWeatherView, mainColor);

        View alarmInfoLayout = rootView.findViewById(R.id.alarm_info_layout);
        setAlarmInfoView(alarmInfoLayout, alarmHour, alarmMin, alarmTip, mainColor);

        return rootView;
    }

    private void initData() {
        weatherSp = getActivity().getSharedPreferences(
                ConstValue.WEATHER_SHARE_PREFERENCE, getActivity().MODE_MULTI_PROCESS);
        String jsonStr = weatherSp.getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
        Log.e(TAG,  "JsonStr : " + jsonStr);

        appInfoSp = getActivity().getSharedPreferences(
                ConstValue.APP_SETTINGS_PREFERENCE, getActivity().MODE_MULTI_PROCESS);
        alarmTip = appInfoSp.getString(ConstValue.DEFAULT_ALARM_TIP, null);
        alarmHour = appInfoSp.getInt(ConstValue.DEFAULT_ALARM_HOUR, 0);
        alarmMin = appInfoSp.getInt(ConstValue.DEFAULT_ALARM_MIN, 0);

        // A missing string is only logged; the alarm fields above have already been loaded either
        // way.
        if (jsonStr != null) {
            try {
                // Only the first city in the array is used; an empty array throws JSONException,
                // which is caught below.
                JSONObject defaultCityWeatherJsonObject = new JSONArray(jsonStr).getJSONObject(0);
                todayWeather = getCityTodayWeather(defaultCityWeatherJsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }
        } else { Log.d(TAG, "initData -> init error."); }

    }

    /**
     * Uses the same formatting as the wake-up screen, so hour 7 and mins 5 show as "07 : 05".
     */
    void setAlarmInfoView(View rootView, int hour, int mins, String tip, int mainColor)
    {
        TextView alarmTimeTv = (TextView) rootView.findViewById(R.id.alarm_time_tv);
        alarmTimeTv.setText(String.format ("%02d : %02d", hour, mins));
        alarmTimeTv.setTextColor(mainColor);

        TextView alarmTipTv = (TextView) rootView.findViewById(R.id.alarm_tip_tv);
        alarmTipTv.setText(tip);
        alarmTipTv.setTextColor(mainColor);
    }

    /**
     * Builds the map from fixed keys: currentCity, pm25, the zs field of the object at position 5
     * in the index array, and, from the first weather_data entry, its weather text and a
     * temperature. Any missing key or too-short array throws JSONException, which is logged and
     * turned into a null return.
     */
    HashMap<String, String> getCityTodayWeather(JSONObject jsonObject) {
        try {
            HashMap<String, String> map = new HashMap<>();
            String cityNameStr = jsonObject.getString("currentCity");
            map.put(ConstValue.JSON_WEATHER_CITY, cityNameStr);
            String pm25Str = jsonObject.getString("pm25");
            map.put(ConstValue.JSON_WEATHER_PM25, pm25Str);
            JSONArray weatherDataJsonArray = jsonObject.getJSONArray("weather_data");
            JSONArray indexJsonArray = jsonObject.getJSONArray("index");
            String uvLevelStr = indexJsonArray.getJSONObject(5).getString("zs");
            map.put(ConstValue.JSON_WEATHER_UV, uvLevelStr);
            JSONObject todayJsonObject = weatherDataJsonArray.getJSONObject(0);
            String weatherLikeStr = todayJsonObject.getString("weather");
            map.put(ConstValue.JSON_WEATHER_LIKE, weatherLikeStr);
            // When the split yields exactly two parts, the second one, with ")" removed, is the
            // temperature. For example, a date of "today (now：21℃)" gives "21℃".
            String[] tempArr = todayJsonObject.getString("date").split("：");
            if(tempArr.length == 2) {
                // Current temperature follows the full-width colon in the date field.
                String tempStr = tempArr[1].replace(")", "");
                map.put(ConstValue.JSON_WEAHTER_TEMP, tempStr);
            } else {
                // Without exactly one full-width colon, the temperature field is stored under the
                // same key, so the view shows whichever value was found.
                String maxAndMinTempStr = todayJsonObject.getString("temperature");
                map.put(ConstValue.JSON_WEAHTER_TEMP, maxAndMinTempStr);
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addOneCityTodayWeather() -> " + e.toString());
            return null;
        }
    }

    void setCityTodayWeatherView (HashMap<String, String> todayWeather, View weatherView, int mainColor)
    {
        // Returns without touching the card when parsing failed, leaving the layout's own contents
        // in place.
        if (todayWeather == null) {
            return;
        }

        ImageView weatherLikeIv = (ImageView) weatherView.findViewById(R.id.main_weather_image);
        TextView cityNameTv = (TextView) weatherView.findViewById(R.id.city_name_tv);
        TextView tempTv = (TextView) weatherView.findViewById(R.id.main_weather_temp);
        TextView weatherLikeTv = (TextView) weatherView.findViewById(R.id.main_weather_like);
        TextView pm25Tv = (TextView) weatherView.findViewById(R.id.main_weather_pm_25);
        TextView uvTv = (TextView) weatherView.findViewById(R.id.main_weather_uv);

        // InfoFormat picks the icon resource from the weather text.
        weatherLikeIv.setImageResource(InfoFormat.getLargeWeatherIconResourceId(
                todayWeather.get(ConstValue.JSON_WEATHER_LIKE)));

        cityNameTv.setText(todayWeather.get(ConstValue.JSON_WEATHER_CITY));
        cityNameTv.setTextColor(mainColor);

        weatherLikeTv.setText(todayWeather.get(ConstValue.JSON_WEATHER_LIKE));
        weatherLikeTv.setTextColor(mainColor);

        tempTv.setText(todayWeather.get(ConstValue.JSON_WEAHTER_TEMP));
        tempTv.setTextColor(mainColor);

        // The PM2.5 and UV lines get fixed label prefixes and keep their layout color, unlike the
        // fields above, which take mainColor.
        pm25Tv.setText("PM2.5指数 " + todayWeather.get(ConstValue.JSON_WEATHER_PM25));
        uvTv.setText("紫外线强度 " + todayWeather.get(ConstValue.JSON_WEATHER_UV));

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
