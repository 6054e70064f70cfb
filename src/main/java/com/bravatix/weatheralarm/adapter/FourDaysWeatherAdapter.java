/*
 * Shows the daily forecast rows from a list of maps. It fills its own row layout in getView
 * instead of using SimpleAdapter's from/to binding. The count and items still come from the
 * superclass over the same data list, so both views of the data stay in step. Every row's
 * underline uses one main color, resolved once from the given resource id.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.InfoFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class FourDaysWeatherAdapter extends SimpleAdapter {
    private ArrayList<HashMap<String, Object>> mData;
    private int mainColorId;
    private int mainColor;

    public FourDaysWeatherAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to, int colorId) {
        super(context, data, resource, from, to);
        this.mainColorId = colorId;
        // The color is resolved once here, and getView uses only this resolved value; mainColorId
        // is kept but not read again.
        this.mainColor = context.getResources().getColor(colorId);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder stored in the tag. A recycled row gets its holder
        // back from the tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_day_weather_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each map must hold the keys date, temp_max, temp_min, weather_like and wind_power. A
        // missing key yields null, and calling toString on it throws a NullPointerException.
        viewHolder.dateTv.setText(mData.get(position).get("date").toString());
        viewHolder.underLineV.setBackgroundColor(mainColor);
        viewHolder.tempMaxTv.setText(mData.get(position).get("temp_max").toString());
        viewHolder.tempMinTv.setText(mData.get(position).get("temp_min").toString());
        viewHolder.weatherLikeTv.setText(mData.get(position).get("weather_like").toString());
        viewHolder.windPowerTv.setText(mData.get(position).get("wind_power").toString());
        // The icon is chosen from the same weather_like text that is shown in the label, through
        // InfoFormat.
        viewHolder.weatherLikeIv.setImageResource(InfoFormat.getWeatherIconResourceId(mData.get(position).get("weather_like").toString()));
        return convertView;
    }

    /**
     * Caches the row's child views. The fields are rewritten on every bind, so a recycled row
     * never keeps stale text.
     */
    public class ViewHolder {
        TextView dateTv;
        View underLineV;
        TextView tempMaxTv;
        TextView tempMinTv;
        TextView weatherLikeTv;
        ImageView weatherLikeIv;
        TextView windPowerTv;

        ViewHolder(View v) {
            dateTv = (TextView) v.findViewById(R.id.date_tv);
            underLineV = v.findViewById(R.id.underline_v);
            tempMaxTv = (TextView) v.findViewById(R.id.temp_max);
            tempMinTv = (TextView) v.findViewById(R.id.temp_min);
            weatherLikeTv = (TextView) v.findViewById(R.id.weather_like_tv);
            windPowerTv = (TextView) v.findViewById(R.id.wind_power);
            weatherLikeIv = (ImageView) v.findViewById(R.id.weather_like_image);
        }
    }

}
