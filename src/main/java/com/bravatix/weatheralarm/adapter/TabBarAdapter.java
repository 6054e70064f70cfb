/*
 * Binds one TabTextView per city through SimpleAdapter and sets its starting look: the first tab
 * is underlined in the theme color, and the rest are plain gray. Both colors are resolved once in
 * the constructor.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.view.TabTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气页面的标签栏，每个城市一个TabTextView
 * 第一个标签以主题色加下划线显示，其余为灰色；之后由WeatherMainFragment的监听器切换
 */
public class TabBarAdapter extends SimpleAdapter {
    private int mainColor;
    private int grayColor;

    public TabBarAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to, int colorId) {
        super(context, data, resource, from, to);
        this.mainColor = context.getResources().getColor(colorId);
        this.grayColor = context.getResources().getColor(R.color.tab_text_gray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the item layout's root view to be a TabTextView.
        TabTextView tabTv = (TabTextView) super.getView(position, convertView, parent);
        // Styling depends only on position, so any tab built or rebuilt here takes this initial
        // look regardless of which tab is selected at the time.
        if (position == 0) {
            tabTv.setUnderLineOrNot(true);
            tabTv.setTextColor(mainColor);
        }
        else {
            tabTv.setUnderLineOrNot(false);
            tabTv.setTextColor(grayColor);
        }
        return tabTv;
    }
}
