/*
 * Supplies a ViewPager with one weather card per city, each showing today's conditions and a grid
 * of per-day forecasts. Pages are built ahead of time: the constructor and setCitiesList inflate a
 * view for every index of the four-day list through setView and keep them in viewList.
 * instantiateItem and destroyItem only attach and detach those stored views. Index i of the
 * four-day list and of the today list describe the same city, and text colors come from the color
 * resource passed in at construction.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherPageAdapter extends PagerAdapter {

    private class ViewPagerHolder {
        private LayoutInflater layoutInflater;
        private View layout;
    }

    /**
     * One prebuilt page per city, in city order; getCount and getItemPosition read it.
     */
    private ArrayList<View> viewList;

    private ArrayList<ArrayList> citiesFourDaysWeatherArr;
    /**
     * Each map holds one city's current weather under ConstValue JSON keys. The list needs an
     * entry for every index of the four-day list, since setView reads both lists at the same
     * index.
     */
    private ArrayList<HashMap<String, String>> citiesTodayWeatherArr;

    private Context context;
    /**
     * mainColor is resolved from colorId once in the constructor and is what the today views use;
     * the grid adapter receives colorId itself.
     */
    private int colorId, mainColor;
    private final String TAG = "WeatherPageAdapter";

    public WeatherPageAdapter(Context context,
                              ArrayList<ArrayList> cFourDaysWeatherInList,
                              ArrayList<HashMap<String, String>> cTodayWeatherInList,
                              int colorId) {
        Log.d(TAG, "Init WeatherPageAdapter.");

        this.context = context;
        this.colorId = colorId;
        this.mainColor = context.getResources().getColor(this.colorId);

        citiesFourDaysWeatherArr = cFourDaysWeatherInList;
        citiesTodayWeatherArr = cTodayWeatherInList;

        viewList = new ArrayList<>();
        // Pages are built only when both lists have entries; otherwise the pager starts with zero
        // pages.
        if ((citiesFourDaysWeatherArr.size() > 0) && (citiesTodayWeatherArr.size() > 0)) {
            for (int i = 0; i < citiesFourDaysWeatherArr.size(); i++) {
                viewList.add(setView(i));
                Log.e(TAG, "Init view " + i);
            }
        }
        else {
            Log.e(TAG, "citiesFourDaysWeatherArr: error.");
        }
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    /**
     * Replaces both lists and rebuilds every page. Only the four-day list is checked. When it is
     * empty, the pages are cleared.
     */
    public void setCitiesList(ArrayList<ArrayList> cFourDaysWeatherInList,
                              ArrayList<HashMap<String, String>> cTodayWeatherInList) {
        citiesFourDaysWeatherArr = cFourDaysWeatherInList;
        citiesTodayWeatherArr = cTodayWeatherInList;
        viewList = new ArrayList<>();

        if (citiesFourDaysWeatherArr.size() > 0) {
            for (int i = 0; i < citiesFourDaysWeatherArr.size(); i++) {
                viewList.add(this.setView(i));
            }
        }
        // Makes the ViewPager ask getItemPosition about its current pages. The old views are
        // absent from the new viewList, so each reports POSITION_NONE and is removed and rebuilt.
        this.notifyDataSetChanged();
    }

    private View setView(int pos) {
        // Inflated with no parent because instantiateItem attaches it to the pager later.
        View weatherView = LayoutInflater.from(context).inflate(R.layout.weather_cardview_layout, null);
        setCityTodayWeatherView(weatherView, pos);

        GridView fourDaysWeatherGridView = (GridView) weatherView.findViewById(R.id.four_days_weather_layout);
        setFourDaysWeatherGridView(fourDaysWeatherGridView, pos);
        return weatherView;
    }

    void setCityTodayWeatherView(View weatherView, int pos) {
        // A null entry leaves this card's today views as inflated, while the forecast grid is
        // still filled.
        if(citiesTodayWeatherArr.get(pos) != null) {
            HashMap<String, String> todayWeather = citiesTodayWeatherArr.get(pos);
            TextView tempTv = (TextView) weatherView.findViewById(R.id.weather_temp);
            TextView weatherLikeTv = (TextView) weatherView.findViewById(R.id.weather_like);
            TextView pm25Tv = (TextView) weatherView.findViewById(R.id.weather_pm_25);
            TextView uvTv = (TextView) weatherView.findViewById(R.id.weather_uv);
            ImageView weatherLikeIv = (ImageView) weatherView.findViewById(R.id.weather_like_image);
            // The icon and the text both come from the same weather-like value.
            weatherLikeIv.setImageResource(
                    InfoFormat.getLargeWeatherIconResourceId(
                            todayWeather.get(ConstValue.JSON_WEATHER_LIKE)));
            weatherLikeTv.setText(todayWeather.get(ConstValue.JSON_WEATHER_LIKE));
            weatherLikeTv.setTextColor(mainColor);

            pm25Tv.setText("PM2.5指数 " + todayWeather.get(ConstValue.JSON_WEATHER_PM25));

            tempTv.setText(todayWeather.get(ConstValue.JSON_WEAHTER_TEMP));
            tempTv.setTextColor(mainColor);

            uvTv.setText("紫外线强度 " + todayWeather.get(ConstValue.JSON_WEATHER_UV));
        }
    }

    private void setFourDaysWeatherGridView(GridView gridView, int pos) {
        // A null entry leaves the grid without an adapter.
        if(citiesFourDaysWeatherArr.get(pos) != null) {
            SimpleAdapter fourDaysWeatherAdapter = new FourDaysWeatherAdapter(
                    this.context,
                    citiesFourDaysWeatherArr.get(pos),
                    R.layout.one_day_weather_layout,
                    new String[]{"date",
                            "image",
                            "temp_max",
                            "temp_min",
                            "weather_like",
                            "wind_power"},
                    new int[]{R.id.date_tv,
                            R.id.weather_like_image,
                            R.id.temp_max,
                            R.id.temp_min,
                            R.id.weather_like_tv,
                            R.id.wind_power},
                    this.colorId);
            gridView.setAdapter(fourDaysWeatherAdapter);
        }
    }

    /**
     * The view is removed from the pager but stays in viewList, so the same view is added again
     * when the page returns. A page dropped by setCitiesList is removed as the view it was.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only logs; the shown page needs no extra setup because every page is fully built in
        // advance.
        Log.d(TAG, "Will at pos: " + position);
    }

    @Override
    public int getItemPosition(Object object) {
        // A view no longer in viewList was replaced by setCitiesList.
        return viewList.contains(object) ? viewList.indexOf(object) : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiate item, Pos: "+ position);
        // Adds the stored view instead of inflating a new one, and returns that same object, which
        // isViewFromObject compares by identity.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    /**
     * Stores a new color id, read when setFourDaysWeatherGridView builds a grid; mainColor keeps
     * the value resolved in the constructor.
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }
}
