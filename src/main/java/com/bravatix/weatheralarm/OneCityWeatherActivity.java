/*
 * Looks up one city's weather over HTTP and, on success, hands it to WeatherMainFragment. The
 * request URL is built from the city name in the launch intent and an API key. The results field
 * of the JSON answer is written to preferences, and then the fragment is placed to read it.
 * Because getSharedPreferences is overridden, every lookup of WEATHER_SHARE_PREFERENCE made
 * through this activity reaches a separate file, so the write here and the fragment's read meet
 * there. hintTv shows progress, a not-found message or a failure message.
 */
package com.bravatix.weatheralarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.bravatix.weatheralarm.fragment.WeatherMainFragment;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.WeatherUpdateClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 查询一个城市的天气（由SearchCityActivity带着WEATHER_REPORT_CITY打开）
 * 查到的天气交给WeatherMainFragment显示，它从WEATHER_SHARE_PREFERENCE读天气：
 * 这个界面把它换成自己的文件，所以默认城市和它们的天气都不会被改动
 */
public class OneCityWeatherActivity extends BaseActivity {

    private static final String TAG = "OneCityWeatherActivity";
    private static final String ONE_CITY_WEATHER_SHARE_PREFERENCE = "one_city_weather_sp";
    /**
     * It is static, so one client is shared by every instance of this activity.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private TextView hintTv;
    /**
     * It is read from the intent in each onCreate, including after recreation, and the callbacks
     * use it in their messages.
     */
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_city_weather);
        setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);

        hintTv = (TextView) findViewById(R.id.one_city_hint_tv);
        cityName = getIntent().getStringExtra(ConstValue.WEATHER_REPORT_CITY);
        // After a configuration change the fragment manager restores the page already shown.
        if (savedInstanceState == null) {
            hintTv.setText("正在获取" + cityName + "的天气");
            getCityWeather();
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Only this one name is remapped; any other name is passed through unchanged.
        if (ConstValue.WEATHER_SHARE_PREFERENCE.equals(name)) {
            name = ONE_CITY_WEATHER_SHARE_PREFERENCE;
        }
        return super.getSharedPreferences(name, mode);
    }

    private void getCityWeather() {
        String url = null;
        try {
            // The city name is URL-encoded as UTF-8 before it fills the first placeholder of the
            // URL pattern, so non-ASCII names are sent percent-encoded.
            url = String.format(ConstValue.BAIDU_WEATHER_URL, URLEncoder.encode(cityName, "UTF-8"),
                    WeatherUpdateClient.getWeatherApiKey());
            Log.d(TAG, url);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "JsonObject : " + response.toString());
                // The null fallback lets a missing results field be told apart from an empty
                // string.
                String results = response.optString(ConstValue.JSON_RESULT, null);
                // An unknown city is answered with a non-zero error and no results.
                if (response.optInt(ConstValue.JSON_ERROR) != 0 || results == null) {
                    hintTv.setText("没有找到" + cityName + "的天气");
                    return;
                }
                // commit() writes synchronously, so the results are stored before the fragment
                // below is created and reads them.
                getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_PRIVATE)
                        .edit().putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, results).commit();
                hintTv.setText("");

                Bundle bundle = new Bundle();
                // Position 0 selects the first entry of the stored results.
                bundle.putInt(ConstValue.WEATHER_MAIN_POS, 0);
                WeatherMainFragment fragment = new WeatherMainFragment();
                fragment.setArguments(bundle);
                // replace clears whatever the container already holds. commitAllowingStateLoss is
                // used because this callback can arrive after the activity has saved its state,
                // where commit() would throw.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(TAG, "onFailure");
                hintTv.setText("获取" + cityName + "的天气失败");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
