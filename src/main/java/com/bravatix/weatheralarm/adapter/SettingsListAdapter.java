/*
 * Lists six fixed settings entries in a RecyclerView and opens the matching screen when one is
 * tapped. The constructor fills two parallel lists, one of title string resources and one of
 * setting codes from ConstValue, so index i of each describes the same row. onBindViewHolder sets
 * the row title from the first list. It also attaches a click listener that passes the row's code
 * and the clicked view's Context to settingDispatcher, which chooses the activity to start.
 * Several overrides only call their superclass.
 */
package com.bravatix.weatheralarm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.weatheralarm.AboutActivity;
import com.bravatix.weatheralarm.ChangeCityActivity;
import com.bravatix.weatheralarm.ColorSettingsActivity;
import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.UpdateSettingActivity;
import com.bravatix.weatheralarm.utils.ConstValue;

import java.util.ArrayList;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.ViewHolder> {

    /**
     * Setting codes in display order; each must match a case in settingDispatcher, or a tap on
     * that row starts nothing.
     */
    private ArrayList<Integer> settingList;
    /**
     * Title string resource ids, kept in step with settingList by always adding to both together.
     */
    private ArrayList<Integer> settingStringResList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView settingTitleTv;
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            settingTitleTv = (TextView) itemView.findViewById(R.id.setting_title_tv);
        }
    }

    public SettingsListAdapter () {
        settingList = new ArrayList<>();
        settingStringResList = new ArrayList<>();

        // Setting codes: 0 alarm color, 1 weather color, 2 main color, 3 cities, 4 update, 5 about
        settingStringResList.add(R.string.title_activity_main_color_setting);
        settingList.add(ConstValue.MAIN_COLOR_SETTINGS);
        settingStringResList.add(R.string.title_activity_alarm_color_setting);
        settingList.add(ConstValue.ALARM_COLOR_SETTINGS);
        settingStringResList.add(R.string.title_activity_weather_color_setting);
        settingList.add(ConstValue.WEATHER_COLOR_SETTINGS);
        settingStringResList.add(R.string.title_activity_weather_cities_setting);
        settingList.add(ConstValue.WEATHER_CITIES_SETTING);
        settingStringResList.add(R.string.title_activity_weather_update_setting);
        settingList.add(ConstValue.WEATHER_UPDATE_SETTING);
        settingStringResList.add(R.string.title_activity_about);
        settingList.add(ConstValue.ABOUT);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // The count follows settingList; settingStringResList has the same size because every add
        // pairs the two.
        return settingList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int listItemStrRec = settingStringResList.get(position);
        // Final so the anonymous listener can capture it; the listener is replaced on each bind,
        // so a recycled row opens the setting of its current position.
        final int listItemCode = settingList.get(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDispatcher(listItemCode, v.getContext());
            }
        });
        holder.settingTitleTv.setText(listItemStrRec);

    }

    @Override
    public SettingsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView adds the
        // view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_like_listitem, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    /**
     * All three color settings open ColorSettingsActivity and differ only in the APP_COLOR_SETTING
     * extra, which carries the setting code itself. The other codes build their own intent and
     * leave the first one unstarted. A code with no case starts nothing.
     */
    private void settingDispatcher(int code, Context context) {
        Intent intent = new Intent(context, ColorSettingsActivity.class);
        switch(code) {
            case ConstValue.ALARM_COLOR_SETTINGS:
                intent.putExtra(ConstValue.APP_COLOR_SETTING, ConstValue.ALARM_COLOR_SETTINGS);
                context.startActivity(intent);
                break;
            case ConstValue.WEATHER_COLOR_SETTINGS:
                intent.putExtra(ConstValue.APP_COLOR_SETTING, ConstValue.WEATHER_COLOR_SETTINGS);
                context.startActivity(intent);
                break;
            case ConstValue.MAIN_COLOR_SETTINGS:
                intent.putExtra(ConstValue.APP_COLOR_SETTING, ConstValue.MAIN_COLOR_SETTINGS);
                context.startActivity(intent);
                break;
            case ConstValue.WEATHER_CITIES_SETTING:
                Intent changeCitiesIntent = new Intent(context, ChangeCityActivity.class);
                context.startActivity(changeCitiesIntent);
                break;
            case ConstValue.WEATHER_UPDATE_SETTING:
                Intent updateSettingIntent = new Intent(context, UpdateSettingActivity.class);
                context.startActivity(updateSettingIntent);
                break;
            case ConstValue.ABOUT:
                Intent aboutIntent = new Intent(context, AboutActivity.class);
                context.startActivity(aboutIntent);
                break;
        }
    }
}
