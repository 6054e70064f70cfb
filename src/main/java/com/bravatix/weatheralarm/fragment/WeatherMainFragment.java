/*
 * Shows stored weather for the user's cities as a row of tabs above a swipeable pager, with one
 * tab and one page per city. initWeatherInfo parses a JSON array from shared preferences into
 * three parallel lists: tab names, today's data and four-day data. initTabBar and initViewPager
 * then hand those lists to their adapters, so the parse must run before either of them. The first
 * onResume only clears createOrNot, because onCreateView has already built the views; each later
 * resume parses and rebuilds again. currPos ties pager and tabs together: it picks the opening
 * page, follows page selection, and tells the click listener which tab to gray.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.SearchCityActivity;
import com.bravatix.weatheralarm.adapter.TabBarAdapter;
import com.bravatix.weatheralarm.adapter.WeatherPageAdapter;
import com.bravatix.weatheralarm.animation.ZoomOutPageTransformer;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.view.TabTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMainFragment extends BaseFragment {

    private final String TAG = "WeatherMainFragment";

    private View mRootView;
    private GridView tabGradView;
    private ViewPager weatherPager;
    /**
     * Static, so it is shared by every instance of this fragment; initWeatherInfo reassigns it on
     * each parse.
     */
    private static SharedPreferences weatherInfo;

    private ArrayList<HashMap<String, Object>> tabBarArr = new ArrayList<>();  //用于设置标签栏标题
    /**
     * One entry per city in JSON order: a list of day maps, or null when that city's four-day
     * array is not exactly 4 long.
     */
    private ArrayList<ArrayList> citiesFourDaysWeatherArr = new ArrayList<>(); //摆放多个城市的未来四天天气数据
    /**
     * One entry per city in the same order as the tabs; an entry is null when any of that city's
     * today fields failed to parse.
     */
    private ArrayList<HashMap<String, String>> citiesTodayWeatherArr = new ArrayList<>(); //摆放多个城市的今天天气数据
    /**
     * Set by initTabBar from the tab list size; it bounds the highlight loop in onPageSelected.
     */
    private static int citiesNum = 0;   //用户指定的城市个数
    /**
     * Static, so it can still hold the array parsed by an earlier instance; it stays null until a
     * stored string parses.
     */
    private static JSONArray weatherJsonArr;

    private TabBarAdapter tabAdapter;
    private WeatherPageAdapter weatherPagerAdapter;

    /**
     * Index of the selected city, shared by pager and tab bar; it is read from the arguments and
     * updated in onPageSelected.
     */
    private int currPos = 0;
    /**
     * True until the end of the first onResume, which lets that call skip the rebuild onCreateView
     * has just done.
     */
    private boolean createOrNot = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects arguments to be set, since getArguments() is used without a null check;
        // Bundle.getInt gives 0 when the key is absent, so page 0 opens.
        currPos = bundle.getInt(ConstValue.WEATHER_MAIN_POS);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_weather_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Returning true marks the item as handled so the superclass does not process it.
            startActivity(new Intent(getActivity(), SearchCityActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_weather_main, container, false);

        setToolBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR, mRootView);  //设置该Fragment的Toolbar

        tabGradView = (GridView)mRootView.findViewById(R.id.tab_gv);
        // Must come before both inits, because they read the lists this call fills.
        initWeatherInfo();

        if (tabBarArr != null) {
            initTabBar(tabGradView, tabBarArr, colorId);
        }

        weatherPager = (ViewPager)mRootView.findViewById(R.id.viewpager);
        // Without a stored string the pager gets no adapter and shows no pages.
        if (weatherJsonArr != null) {
            initViewPager(weatherPager, weatherJsonArr, colorId);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        if (createOrNot) {
            Log.e(TAG, "onResume -> create new views.");
        }
        else {
            Log.e(TAG, "onResume -> resume views.");
        }

        // On later resumes the stored cities may have changed, so the data is parsed again and
        // both adapters are rebuilt.
        if (!createOrNot) {
            setToolBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR, mRootView);

            initWeatherInfo();

            if (tabBarArr != null && weatherJsonArr != null) {
                // Marks the tab at currPos before the adapter is replaced; getChildAt returns null
                // when that child is not laid out, hence the check.
                TabTextView ttv = (TabTextView)tabGradView.getChildAt(currPos);
                if (ttv != null) {
                    ttv.setUnderLineOrNot(true);
                    ttv.setTextColor(this.getResources().getColor(colorId));
                }

                initTabBar(tabGradView, tabBarArr, colorId);
                initViewPager(weatherPager, weatherJsonArr, colorId);
            }
        }

        createOrNot = false;
    }

    private void initWeatherInfo() {
        // MODE_MULTI_PROCESS makes the preferences reload from the file, so data written by
        // another process is seen.
        this.weatherInfo = getActivity().getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, getActivity().MODE_MULTI_PROCESS);

        // Null when nothing is stored; the lists are then left untouched and keep their earlier
        // contents.
        String weatherStr = this.weatherInfo.getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
        Log.d(TAG, "WeatherStr: "+ weatherStr);

        if (weatherStr != null) {
            try {
                weatherJsonArr = new JSONArray(weatherStr);
                Log.d(TAG, "Weather json array size: " + weatherJsonArr.length());

                // Cleared before refilling so that a second parse on resume does not append the
                // cities again.
                citiesTodayWeatherArr.clear();
                citiesFourDaysWeatherArr.clear();
                tabBarArr.clear();

                // For each city the tab name is added first, then the four-day data, then today's
                // data. A JSONException from getJSONObject or getJSONArray leaves the loop, so
                // only the cities before it are filled.
                for (int i = 0;i < weatherJsonArr.length(); i++) {
                    JSONObject jsonObject;
                    jsonObject = weatherJsonArr.getJSONObject(i);
                    addCityNameToTabBarArr(jsonObject); //将获得的城市名放入tabBarArr中
                    addOneCityFourDaysWeather(jsonObject.getJSONArray(ConstValue.JSON_FOUR_DAYS_WEATHER));
                    addOneCityTodayWeather(jsonObject);
                }
            }
            catch (JSONException je) {
                je.printStackTrace();
                Log.e(TAG, "initWeatherInfo() -> " + je.toString());
            }
        }
    }

    /**
     * Any missing field aborts the whole city: a null entry is added instead, so the lists stay
     * one entry per city.
     */
    void addOneCityTodayWeather(JSONObject jsonObject) {
        try {
            HashMap<String, String> todayWeather = new HashMap<>();

            //取pm2.5指数
            String pm25Str = jsonObject.getString("pm25");
            todayWeather.put(ConstValue.JSON_WEATHER_PM25, pm25Str);

            //取紫外线指数
            JSONArray weatherDataJsonArray = jsonObject.getJSONArray("weather_data");
            JSONArray indexData = jsonObject.getJSONArray("index");
            // Position 5 of the "index" array is read as the UV level. If the array is shorter, a
            // JSONException is thrown and this city's today entry is null.
            String uvLevelStr = indexData.getJSONObject(5).getString("zs");
            todayWeather.put(ConstValue.JSON_WEATHER_UV, uvLevelStr);

            //取天气情况
            JSONObject todayJsonObject = weatherDataJsonArray.getJSONObject(0);
            String weatherLikeStr = todayJsonObject.getString("weather");
            todayWeather.put(ConstValue.JSON_WEATHER_LIKE, weatherLikeStr);

            //取温度
            /*
            这里分为两种情况：
                1.日期字符串中带有实时温度，如 “周日（实时：23℃)”
                2.日期字符串中只有日期，如 “周日”
             对于第一种情况，以全角冒号分割字符串，取第二部分并去掉半角右括号即可取得实际的温度
             对于第二种情况，取“temperature”字段中的最高气温和最低气温
             */
            String[] tempArr = todayJsonObject.getString("date").split("：");
            // For a plain date like "周日", split gives an array of length 1, so the "temperature"
            // field is used instead.
            if (tempArr.length == 2) {
                String tempStr = tempArr[1].replace(")", "");
                todayWeather.put(ConstValue.JSON_WEAHTER_TEMP, tempStr);
            }
            else {
                String maxAndMinTempStr = todayJsonObject.getString("temperature");
                todayWeather.put(ConstValue.JSON_WEAHTER_TEMP, maxAndMinTempStr);
            }

            // Only a map whose fields were all read is added here; the catch adds null in its
            // place.
            citiesTodayWeatherArr.add(todayWeather);

            Log.e(TAG, "addOneCityTodayWeather() success.");
        }
        catch (JSONException je) {
            je.printStackTrace();
            Log.e(TAG, "addOneCityTodayWeather() -> " + je.toString());
            citiesTodayWeatherArr.add(null);
        }
    }

    void addCityNameToTabBarArr(JSONObject jsonObject) {
        // A city without a name gets an empty tab, so there is one tab per page.
        String cityName = jsonObject.optString(ConstValue.JSON_WEATHER_CITY, "");
        if (cityName != null) {
            HashMap<String, Object> tabBar = new HashMap<>();
            tabBar.put("tabName", cityName);

            tabBarArr.add(tabBar);
        }
    }

    void addOneCityFourDaysWeather(JSONArray jsonArray) {
        // Only a four-day array of exactly 4 entries is used. Any other length adds a null
        // four-day entry for this city.
        if (jsonArray.length() != 4) {
            Log.e(TAG, "jsonArray length: " + jsonArray.length());
            citiesFourDaysWeatherArr.add(null);
            return;
        }
        ArrayList<HashMap<String, Object>> fourDaysWeatherArr = new ArrayList<>();

        for (int i = 0;i < jsonArray.length();i++) {
            HashMap<String, Object> oneDayWeatherData = new HashMap<>();
            try {
                //提取多天天气情况
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                //日期
                String dateStr = jsonObject.optString(ConstValue.JSON_WEAHTER_DATE);
                // A date of 2 characters or fewer is kept as is. A longer one keeps only the text
                // before its first space, so "周一 05日" gives "周一".
                if (dateStr.length() > 2) { //只取空格前的部分
                    oneDayWeatherData.put("date", dateStr.split(" ")[0]);
                }
                else {
                    oneDayWeatherData.put("date", dateStr);
                }

                // Every day gets the same drawable, whatever its weather text says.
                oneDayWeatherData.put("image", R.drawable.cloudy);

                //最高气温和最低气温
                String tempStr = jsonObject.optString(ConstValue.JSON_WEAHTER_TEMP);
                // Example: "30 ~ 22℃" splits into "30 " and " 22℃", giving temp_max "30℃" and
                // temp_min " 22℃" with its leading space kept. A string without exactly one "~"
                // fills both fields with the whole text.
                String[] tempArr = tempStr.split("~");
                if (tempArr.length != 2) {
                    oneDayWeatherData.put("temp_max", tempStr);
                    oneDayWeatherData.put("temp_min", tempStr);
                }
                else {
                    oneDayWeatherData.put("temp_max", tempArr[0].replace(" ", "") + "℃");
                    oneDayWeatherData.put("temp_min", tempArr[1]);
                }

                //天气情况
                oneDayWeatherData.put("weather_like",  jsonObject.optString(ConstValue.JSON_WEAHTER_WEATHER_LIKE));

                //风力情况
                oneDayWeatherData.put("wind_power", jsonObject.optString(ConstValue.JSON_WEAHTER_WIND));
                fourDaysWeatherArr.add(oneDayWeatherData);

                Log.e(TAG, "addOneCityFourDaysWeather() success.");
            }
            catch (JSONException je) {
                // A day that fails to parse is left out, so the city's list may hold fewer than 4
                // days.
                je.printStackTrace();
                Log.e(TAG, "addOneCityFourDaysWeather() -> " + je.toString());
            }

        }

        // Even a list that is shorter or empty after failed days is added, which keeps one entry
        // per city.
        citiesFourDaysWeatherArr.add(fourDaysWeatherArr);
    }

    void initTabBar(GridView tabGradView, ArrayList<HashMap<String, Object>> list, int colorId) {
        citiesNum = list.size();

        // One column per city puts all tabs in a single row.
        tabGradView.setNumColumns(citiesNum);

        Log.e(TAG, "initTabBar, cities num: " + citiesNum);

        tabAdapter = new TabBarAdapter(getActivity(), tabBarArr, R.layout.tab_textview,
                new String[]{"tabName"},
                new int[]{R.id.tab_tv},
                colorId);

        tabGradView.setAdapter(tabAdapter);
        // Clicking a tab moves the pager to that page.
        tabGradView.setOnItemClickListener(new TabBarOnClickListener());
    }

    void initViewPager(ViewPager weatherPager, JSONArray jsonArray, int colorId) {
        // The true argument reverses the drawing order of pages while the transformer runs.
        weatherPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // A new adapter is built on every call, so pages show the lists as they stand after the
        // last parse.
        weatherPagerAdapter = new WeatherPageAdapter(getActivity(), citiesFourDaysWeatherArr, citiesTodayWeatherArr, colorId);

        weatherPager.setAdapter(weatherPagerAdapter);

        // The listener keeps the tab highlight in step with the current page.
        weatherPager.setOnPageChangeListener(new WeatherPageChangeListener());
        // Opens on the page at currPos once the tabs are laid out, so onPageSelected can mark its
        // tab.
        weatherPager.post(new Runnable() {
            @Override
            public void run() {
                WeatherMainFragment.this.weatherPager.setCurrentItem(currPos, false);
            }
        });
    }

    class WeatherPageChangeListener implements ViewPager.OnPageChangeListener {

        //该方法在滑动切换页面状态改变时会被触发
        @Override
        public void onPageScrollStateChanged(int state) {
            // The tab shares the pager's current index, since both follow the order of the parsed
            // cities.
            int position = weatherPager.getCurrentItem();
            Log.d(TAG, "Current page pos: " + position);

            TabTextView tabTv = (TabTextView)tabGradView.getChildAt(position).findViewById(R.id.tab_tv);

            // While a drag is under way the current tab is grayed; once the pager settles, the tab
            // of the page it rests on is highlighted again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                tabTv.setUnderLineOrNot(false);
                tabTv.setTextColor(getResources().getColor(R.color.tab_text_gray));
            }
            else if (state == ViewPager.SCROLL_STATE_IDLE) {
                tabTv.setUnderLineOrNot(true);
                tabTv.setTextColor(getResources().getColor(colorId));
            }
        }

        //滑动过程中被调用，position代表当前页
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            Log.d(TAG, "Page pos: " + position);
            Log.d(TAG, "Page offset: " + offset);
            Log.d(TAG, "Page offsetPixels: " + offsetPixels);

            // Both offsets at zero mean the page sits fully in place, with no scroll in progress.
            if (offset == 0 && offsetPixels == 0) {
                Log.e(TAG, "position: " + position);
                TabTextView tabTv = (TabTextView)tabGradView.getChildAt(position).findViewById(R.id.tab_tv);
                tabTv.setUnderLineOrNot(true);
                tabTv.setTextColor(getResources().getColor(colorId));
            }
        }

        //页面被选中时调用，高亮对应的标签
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "Page selected pos: " + position);

            // Only the tab at position keeps the color colorId and its underline; every other tab
            // is grayed.
            for (int i = 0; i < citiesNum; i++) {
                TabTextView tabTv = (TabTextView)tabGradView.getChildAt(i).findViewById(R.id.tab_tv);
                if (position == i) {
                    tabTv.setUnderLineOrNot(true);
                    tabTv.setTextColor(getResources().getColor(colorId));
                }
                else {
                    tabTv.setUnderLineOrNot(false);
                    tabTv.setTextColor(getResources().getColor(R.color.tab_text_gray));
                }
            }
            // Stored here so a click, a resume or a new pager opening starts from this page.
            currPos = position;
        }
    }

    private class TabBarOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When the page changes, onPageSelected also runs and resets the highlight of every
            // tab.
            weatherPager.setCurrentItem(position, true);
            ((TabTextView)view).setUnderLineOrNot(true);
            ((TabTextView)view).setTextColor(getResources().getColor(colorId));

            if (position != currPos)
                ((TextView)parent.getChildAt(currPos).findViewById(R.id.tab_tv)).
                        setTextColor(getResources().getColor(R.color.tab_text_gray));

            Log.d(TAG, "TabBar click pos: " + position);
        }
    }
}
