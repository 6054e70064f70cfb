/*
 * Hosts WeatherMainFragment and passes it the index of the city to show, taken from the launching
 * intent. The home button closes the page; other items go to the superclass.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.view.MenuItem;

import com.bravatix.weatheralarm.fragment.WeatherMainFragment;
import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 天气页面，承载WeatherMainFragment
 * 由主页面的天气按钮（无位置，显示第一个城市）或城市天气页（带WEATHER_MAIN_POS）打开
 */
public class WeatherMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_main);
        setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);

        if (savedInstanceState == null) {
            // 将点击的城市位置交给fragment
            Bundle bundle = new Bundle();
            // An intent without WEATHER_MAIN_POS, as from the main page's weather button, yields
            // 0, the first city.
            bundle.putInt(ConstValue.WEATHER_MAIN_POS,
                    getIntent().getIntExtra(ConstValue.WEATHER_MAIN_POS, 0));
            WeatherMainFragment fragment = new WeatherMainFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // It starts true so only the home branch needs no assignment; the other branch takes the
        // superclass's answer.
        boolean isHandled = true;

        int id = item.getItemId();
        // 返回主页面
        if (id == android.R.id.home) {
            finish();
        }
        else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
