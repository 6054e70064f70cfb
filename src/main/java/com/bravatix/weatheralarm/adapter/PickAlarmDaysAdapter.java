/*
 * Extends SimpleAdapter so that, after the usual from/to binding, each day's TextView gets the
 * background color held under "color" in that day's map.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;

import java.util.List;
import java.util.Map;

/**
 * 选择闹钟重复日期的adapter，每一天的圆用它的map中"color"的颜色来画
 */
public class PickAlarmDaysAdapter extends SimpleAdapter {

    /**
     * This is the same list SimpleAdapter binds from, so a position indexes the same day's map in
     * both.
     */
    private List<? extends Map<String, ?>> mData;

    public PickAlarmDaysAdapter(Context context, List<? extends Map<String, ?>> data,
                                int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        // Every map needs an Integer under "color"; a missing value fails on unboxing with a
        // NullPointerException.
        tv.setBackgroundColor((Integer) mData.get(position).get("color"));
        return view;
    }
}
