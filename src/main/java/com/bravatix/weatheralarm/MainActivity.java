/*
 * Shows the home screen: two paged carousels, one of alarms and one of today's weather per cached
 * city, plus a floating plus button that expands into two mini buttons opening the alarm list and
 * the weather screen. onCreate starts the alarm and weather services once. onResume re-reads the
 * cached weather JSON from shared preferences into citiesTodayWeatherArr and then rebuilds both
 * pagers, so the list must be filled before the weather adapter is made. Both pagers wrap from
 * their last page to the first and back when a drag ends without the page moving. showButtonOrNot
 * records whether the mini buttons are out, and onPause resets it.
 */
package com.bravatix.weatheralarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravatix.weatheralarm.adapter.MainAlarmsAdapter;
import com.bravatix.weatheralarm.adapter.MainCitiesWeatherAdapter;
import com.bravatix.weatheralarm.animation.MainPageTransformer;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private final static String TAG = "MainActivity";
    private int mainColor;
    // views
    ActionButton faButton;
    ActionButton alarmFaButton;
    ActionButton weatherFaButton;
    private SharedPreferences sharedPreferences;
    private ViewPager alarmsViewPager;
    private ViewPager citiesWeatherViewPager;
    /**
     * Last parsed cities array. It stays null until cached JSON is found, and the weather pager
     * listener uses it to choose between a fixed two-page wrap and an adapter-sized wrap.
     */
    private JSONArray weatherJsonArr;
    private SharedPreferences weatherInfo;
    /**
     * One map per city that parsed without error, keyed by the ConstValue JSON_WEATHER constants.
     * The same list object is handed to the weather adapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<HashMap<String, String>> citiesTodayWeatherArr = new ArrayList<>();

    private Toolbar toolbar;

    /**
     * True while the mini buttons are shown. The plus button's click toggles on it, and
     * showButtons and hideButtons are the only places that set it.
     */
    private boolean showButtonOrNot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
        // The button and toolbar colours both come from this.colorId, read after setStatusBar has
        // run.
        this.mainColor = getResources().getColor(this.colorId);
        setFAButton(mainColor);
        setToolBar(this.colorId);
        // Services are started only here, not on each resume; the weather data is read later, in
        // onResume.
        startWAServices();
        initData();
    }

    /**
     * Finds the three buttons and styles them in the given colour. It runs again on every resume,
     * so listeners and animations are rebuilt and set again each time, replacing the earlier ones.
     */
    public void setFAButton(int color) {
        faButton = (ActionButton) findViewById(R.id.action_button);
        alarmFaButton = (ActionButton) findViewById(R.id.alarm_action_button);
        weatherFaButton = (ActionButton) findViewById(R.id.weather_action_button);
        faButton.setImageDrawable(getResources().getDrawable(R.drawable.fab_plus_icon));
        faButton.setButtonColor(color);

        alarmFaButton.setType(ActionButton.Type.MINI);
        alarmFaButton.setImageDrawable(getResources().getDrawable(R.drawable.alarm_white));
        alarmFaButton.setButtonColor(color);
        // Mini buttons start hidden, so only the plus button is visible until it is tapped.
        alarmFaButton.hide();
        // Set up customized buttons
        alarmFaButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        alarmFaButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);

        weatherFaButton.setType(ActionButton.Type.MINI);
        weatherFaButton.setImageDrawable(getResources().getDrawable(R.drawable.weather_white));
        weatherFaButton.setButtonColor(color);
        weatherFaButton.hide();
        // Set up customized buttons
        weatherFaButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        weatherFaButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);

        // Loaded once per call and shared by all three listeners. setFillAfter keeps the plus
        // button in its rotated pose after the animation ends instead of snapping back.
        final Animation rotateToAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_to);
        rotateToAnimation.setFillAfter(true);
        final Animation rotateBackAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_back);
        rotateBackAnimation.setFillAfter(true);
        faButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the state: the first opens the menu with roll animations and
                // rotates the plus button, and the second closes it the same way.
                if (!showButtonOrNot) {
                    showButtons(faButton,alarmFaButton,weatherFaButton,rotateToAnimation,true);
                } else {
                    hideButtons(faButton,alarmFaButton,weatherFaButton,rotateBackAnimation,true);
                }
            }
        });

        alarmFaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving for another screen collapses the menu without the roll animations, so
                // the buttons are already hidden when the user returns.
                Intent intent = new Intent(getApplicationContext(), AlarmsListActivity.class);
                MainActivity.this.startActivity(intent);
                hideButtons(faButton,alarmFaButton,weatherFaButton,rotateBackAnimation,false);
            }
        });

        weatherFaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WeatherMainActivity.class);
                MainActivity.this.startActivity(intent);
                hideButtons(faButton,alarmFaButton,weatherFaButton,rotateBackAnimation,false);
            }
        });



    }

    /**
     * Shows both mini buttons, optionally with their roll-in animation, and marks the menu open.
     * It then rotates the main button and moves its shadow to match the rotated icon.
     */
    private void showButtons(ActionButton mainBtn,ActionButton childBtn1, ActionButton childBtn2, Animation animation,
                             boolean playAnimOrNot) {
        if(playAnimOrNot)
            childBtn1.playShowAnimation();
        childBtn1.show();
        if(playAnimOrNot)
            childBtn2.playShowAnimation();
        childBtn2.show();
        showButtonOrNot = true;
        Log.d(TAG, "show FAButton");
        mainBtn.startAnimation(animation);
        // The open pose uses shadow offsets (-2, -1); hideButtons restores (1, 2).
        mainBtn.setShadowXOffset(-2);
        mainBtn.setShadowYOffset(-1);
    }

    /**
     * Mirror of showButtons: hides both mini buttons, marks the menu closed and plays the
     * rotate-back animation on the main button.
     */
    private void hideButtons(ActionButton mainBtn, ActionButton childBtn1, ActionButton childBtn2, Animation animation,
                             boolean playAnimOrNot) {
        if(playAnimOrNot)
            childBtn1.playHideAnimation();
        childBtn1.hide();
        if(playAnimOrNot)
            childBtn2.playHideAnimation();
        childBtn2.hide();
        showButtonOrNot = false;
        Log.d(TAG, "hide FAButton");
        mainBtn.startAnimation(animation);
        mainBtn.setShadowXOffset(1);
        mainBtn.setShadowYOffset(2);
    }

    /**
     * Installs the layout's toolbar as the action bar and paints it with the drawable behind
     * colorId.
     */
    public void setToolBar(int colorId) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId)); // Actionbar背景色
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setTitle(getString(R.string.app_name));
        // 设置状态栏
        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
        // Colours are applied again from this.colorId on each resume, not only in onCreate.
        this.mainColor = getResources().getColor(this.colorId);
        setFAButton(mainColor);
        setToolBar(this.colorId);
        // initWeatherInfo must run before setCitiesWeatherViewPager, because the new weather
        // adapter is given citiesTodayWeatherArr as filled here.
        initWeatherInfo();
        setAlarmsViewPager();
        setCitiesWeatherViewPager();
    }

    void setAlarmsViewPager(){
        alarmsViewPager = (ViewPager) findViewById(R.id.alarms_viewpager);
        // A new transformer, adapter and listener are created on every resume, replacing the
        // previous ones.
        alarmsViewPager.setPageTransformer(true, new MainPageTransformer());
        MainAlarmsAdapter adapter = new MainAlarmsAdapter(this, this.colorId);
        alarmsViewPager.setAdapter(adapter);
        alarmsViewPager.setOnPageChangeListener(new MainAlarmPagerOnPageChangeListener());
    }

    void setCitiesWeatherViewPager() {
        citiesWeatherViewPager = (ViewPager) findViewById(R.id.cities_weather_viewpager);
        citiesWeatherViewPager.setPageTransformer(true, new MainPageTransformer());
        MainCitiesWeatherAdapter adapter = new MainCitiesWeatherAdapter(this, citiesTodayWeatherArr, colorId);
        citiesWeatherViewPager.setAdapter(adapter);
        // A click on the weather pager opens the weather screen with the current page index.
        citiesWeatherViewPager.setOnClickListener(new MainWeatherOnPageClickListener());
        citiesWeatherViewPager.setOnPageChangeListener(new MainWeatherOnPageChangeListener());
    }

    /**
     * read weather data from SharedPreferences
     */
    private void initWeatherInfo() {

        // MODE_MULTI_PROCESS makes the preferences reload when the file was changed from another
        // process.
        weatherInfo =  getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE,
                Context.MODE_MULTI_PROCESS);

        String weatherStr = weatherInfo.getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
        // With no cached JSON, the list keeps whatever it held before and weatherJsonArr is left
        // unchanged.
        if (weatherStr != null) {
            try {
                weatherJsonArr = new JSONArray(weatherStr);
                // The list is cleared only after the string parses as an array, so resuming twice
                // does not add the cities twice. If an element later fails to parse, the cities
                // read before it are kept and the rest are dropped.
                citiesTodayWeatherArr.clear();
                for (int i = 0; i < weatherJsonArr.length(); ++i) {
                    JSONObject jsonObject = weatherJsonArr.getJSONObject(i);
                    addOneCityTodayWeather(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "initWeatherInfo() -> " + e.toString());
            }
        }
    }

    /**
     * 添加一个城市的天气数据到今日天气数据ArrayList<HashMap<String, String>>
     * @param jsonObject
     */
    void addOneCityTodayWeather(JSONObject jsonObject) {
        // Any missing key or index throws JSONException, which is caught here. A bad city is then
        // not added, and the caller's loop goes on.
        try {
            HashMap<String, String> todayWeather = new HashMap<>();

            String cityNameStr = jsonObject.getString("currentCity");
            todayWeather.put(ConstValue.JSON_WEATHER_CITY, cityNameStr);
            String pm25Str = jsonObject.getString("pm25");
            todayWeather.put(ConstValue.JSON_WEATHER_PM25, pm25Str);
            JSONArray weatherDataJsonArray = jsonObject.getJSONArray("weather_data");
            // The UV level comes from the sixth entry of the index array, so a city with fewer
            // than six entries is skipped.
            String uvLevelStr = jsonObject.getJSONArray("index").getJSONObject(5).getString("zs");
            todayWeather.put(ConstValue.JSON_WEATHER_UV, uvLevelStr);
            JSONObject todayJsonObject = weatherDataJsonArray.getJSONObject(0);
            String weatherLikeStr = todayJsonObject.getString("weather");
            todayWeather.put(ConstValue.JSON_WEATHER_LIKE, weatherLikeStr);
            // The date is split on the full-width colon. A date like "Mon (X：20)" gives two parts,
            // and the temperature "20" once the closing bracket is removed.
            String tempArr[] = todayJsonObject.getString("date").split("：");


            if (tempArr.length == 2) {
                String tempStr = tempArr[1].replace(")", "");
                todayWeather.put(ConstValue.JSON_WEAHTER_TEMP, tempStr);
            } else {
                // When the split does not give exactly two parts, the temperature range field is
                // stored instead.
                String MaxAndMinTempStr = todayJsonObject.getString("temperature");
                todayWeather.put(ConstValue.JSON_WEAHTER_TEMP, MaxAndMinTempStr);
            }

            citiesTodayWeatherArr.add(todayWeather);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addOneCityTodayWeather() -> " + e.toString());
        }
    }

    /**
     * Start AlarmService and WeatherService
     */
    private void startWAServices() {
        // Both intents carry SERVICE_CREATE_STATUS under the SERVICE_STATUS key.
        Intent alarmServiceIntent = new Intent(this, AlarmService.class);
        alarmServiceIntent.putExtra(ConstValue.SERVICE_STATUS, ConstValue.SERVICE_CREATE_STATUS);
        startService(alarmServiceIntent);


        Intent weatherServiceIntent = new Intent(this,WeatherService.class);
        weatherServiceIntent.putExtra(ConstValue.SERVICE_STATUS, ConstValue.SERVICE_CREATE_STATUS);
        startService(weatherServiceIntent);
    }

    private void initData(){
        // Only checks and logs the cached cities JSON. It keeps the preferences object in
        // sharedPreferences but parses nothing.
        sharedPreferences = getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_MULTI_PROCESS);
        String JsonStr = sharedPreferences.getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
        Log.e(TAG,"JsonStr : " + JsonStr);
        if (JsonStr == null) {
            Log.d(TAG,"initData -> init error.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens SettingsActivity and counts as handled; every other item goes to
        // the superclass.
        boolean isHandled = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            this.startActivity(settingsIntent);
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 收回fa按钮
        final Animation rotateBackAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_back);
        rotateBackAnimation.setFillAfter(true);
        hideButtons(faButton,weatherFaButton,alarmFaButton,rotateBackAnimation,false);
        faButton.clearAnimation();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Wraps the weather pager. When a drag ends with the pager idle and no settle in between,
     * meaning the page did not move past an edge, it jumps from the last page to the first or from
     * the first to the last.
     */
    class MainWeatherOnPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isScrolled = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // A new drag clears the flag, so only this gesture's outcome counts.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isScrolled = false;
                    break;
                // Settling means the page is moving to a position, including after setCurrentItem,
                // so the idle that follows a wrap jump does not wrap again.
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // With no cached weather, two pages (0 and 1) are assumed. Otherwise the page
                    // count comes from the adapter, which leaves out skipped cities. For example,
                    // with 3 pages an idle on page 2 goes to 0, and an idle on page 0 goes to 2.
                    if (weatherJsonArr == null || weatherJsonArr.length() == 0) {
                        if (citiesWeatherViewPager.getCurrentItem() == 1 && !isScrolled) {
                            citiesWeatherViewPager.setCurrentItem(0);
                        }
                        else if (citiesWeatherViewPager.getCurrentItem() == 0 && !isScrolled) {
                            citiesWeatherViewPager.setCurrentItem(1);
                        }
                    } else {
                        // With one page, count - 1 is 0, so this branch matches first and the
                        // pager stays on page 0.
                        if (citiesWeatherViewPager.getCurrentItem() == citiesWeatherViewPager.getAdapter().getCount() - 1 && !isScrolled) {
                            citiesWeatherViewPager.setCurrentItem(0);
                        }
                        else if (citiesWeatherViewPager.getCurrentItem() == 0 && !isScrolled) {
                            citiesWeatherViewPager.setCurrentItem(citiesWeatherViewPager.getAdapter().getCount() - 1);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same wrap-around as the weather pager, always using the alarm adapter's page count.
     */
    class MainAlarmPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isScrolled = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isScrolled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // With 4 pages, a drag past page 3 that ends without settling jumps to 0, and
                    // one past page 0 jumps to 3.
                    if (alarmsViewPager.getCurrentItem() == alarmsViewPager.getAdapter().getCount() - 1 && !isScrolled) {
                        alarmsViewPager.setCurrentItem(0);
                    }
                    else if (alarmsViewPager.getCurrentItem() == 0 && !isScrolled) {
                        alarmsViewPager.setCurrentItem(alarmsViewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }
    }

    class MainWeatherOnPageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the pager's current page index to WeatherMainActivity as WEATHER_MAIN_POS.
            int pos = citiesWeatherViewPager.getCurrentItem();
            Log.d(TAG, "pos: " + pos);
            Intent intent = new Intent(MainActivity.this, WeatherMainActivity.class);
            intent.putExtra(ConstValue.WEATHER_MAIN_POS, pos);
            MainActivity.this.startActivity(intent);
        }
    }
}
