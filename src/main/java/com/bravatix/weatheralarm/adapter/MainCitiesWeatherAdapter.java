/*
 * Builds one pager page per city from a list of today's-weather maps. Each page shows the city's
 * icon, name, temperature, condition, PM2.5 and UV. All pages are inflated in the constructor into
 * viewList. The pager then only adds and removes these same view objects. Tapping a city page
 * opens the weather screen at that city's index. With no cities, two empty pages lead to the city
 * chooser instead.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravatix.weatheralarm.ChangeCityActivity;
import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.WeatherMainActivity;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class MainCitiesWeatherAdapter extends PagerAdapter {
    private static final String TAG = "MainCitiesWeather";
    /**
     * Each map holds one city's current weather, keyed by the ConstValue JSON constants that
     * setCityTodayWeatherView reads.
     */
    private ArrayList<HashMap<String, String>> citiesTodayWeatherArr = new ArrayList<HashMap<String, String>>();//only today
    private Context mContext;
    private int mainColorId;
    private ArrayList<View> viewList = new ArrayList<View>();
    private int citiesNum;

    public MainCitiesWeatherAdapter(Context c, ArrayList<HashMap<String, String>> infoArr, int colorId) {
        mContext = c;
        citiesTodayWeatherArr = infoArr;
        mainColorId = colorId;
        int color = mContext.getResources().getColor(mainColorId);
        citiesNum = citiesTodayWeatherArr.size();

        // Zero cities give two empty hint pages, matching getCount's 2 for an empty list.
        if (citiesNum == 0) {
            viewList.add(setEmptyView(mContext, color));
            viewList.add(setEmptyView(mContext, color));

        } else {
            for (int i = 0; i < citiesNum; i++) {
                viewList.add(setView(i, color));
            }
        }


    }

    /**
     * pos is captured by the click listener and passed as WEATHER_MAIN_POS, so the weather screen
     * opens on the same city index as this page.
     */
    private View setView(final int pos, int mainColor) {
        //one page per city
        View weatherView = LayoutInflater.from(mContext).inflate(R.layout.main_city_weather_like_item, null);

        weatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "pos: " + pos);
                Intent i = new Intent(mContext, WeatherMainActivity.class);
                i.putExtra(ConstValue.WEATHER_MAIN_POS, pos);
                mContext.startActivity(i);
            }
        });
        setCityTodayWeatherView(weatherView, pos, mainColor);
        return weatherView;

    }

    private void setCityTodayWeatherView(View weatherView, int pos, int mainColor) {
        // A null entry still gets a page and a click listener, but it keeps the layout's default
        // contents.
        if (citiesTodayWeatherArr.get(pos) != null) {
            HashMap<String, String> todayWeather = citiesTodayWeatherArr.get(pos);
            ImageView weatherLikeIv = (ImageView) weatherView.findViewById(R.id.main_weather_image);

            TextView cityNameTv = (TextView) weatherView.findViewById(R.id.city_name_tv);
            TextView tempTv = (TextView) weatherView.findViewById(R.id.main_weather_temp);
            TextView weatherLikeTv = (TextView) weatherView.findViewById(R.id.main_weather_like);
            TextView pm25Tv = (TextView) weatherView.findViewById(R.id.main_weather_pm_25);
            TextView uvTv = (TextView) weatherView.findViewById(R.id.main_weather_uv);

            // The large icon is picked from the condition text, the same value shown in
            // weatherLikeTv.
            weatherLikeIv.setImageResource(InfoFormat.getLargeWeatherIconResourceId(todayWeather.get(ConstValue.JSON_WEATHER_LIKE)));
            cityNameTv.setText(todayWeather.get(ConstValue.JSON_WEATHER_CITY));
            cityNameTv.setTextColor(mainColor);
            weatherLikeTv.setText(todayWeather.get(ConstValue.JSON_WEATHER_LIKE));
            weatherLikeTv.setTextColor(mainColor);
            tempTv.setText(todayWeather.get(ConstValue.JSON_WEAHTER_TEMP));
            tempTv.setTextColor(mainColor);
            // PM2.5 and UV get fixed label prefixes and are not tinted with the main color.
            pm25Tv.setText("PM2.5指数 " + todayWeather.get(ConstValue.JSON_WEATHER_PM25));
            uvTv.setText("紫外线强度 " + todayWeather.get(ConstValue.JSON_WEATHER_UV));
        }
    }

    private View setEmptyView(Context context, int mainColor) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empy_weather_city_layout, null);
        TextView cityHintTv = (TextView) emptyView.findViewById(R.id.city_hint_tv);
        cityHintTv.setTextColor(mainColor);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ChangeCityActivity.class);
                mContext.startActivity(i);
            }
        });
        return emptyView;
    }

    @Override
    public int getCount() {
        // Recomputed from the list's current size rather than from citiesNum. It matches viewList
        // only while the list keeps the size it had at construction.
        return citiesTodayWeatherArr.size() == 0 ? 2 : citiesTodayWeatherArr.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiate item, Pos: " + position);
        container.addView(viewList.get(position));
        return viewList.get(position);

    }

    /**
     * The view is taken from viewList by position rather than from object. These are the same
     * view, because instantiateItem returns viewList.get(position).
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(viewList.get(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, so identity is the whole match.
        return view == object;
    }

}
