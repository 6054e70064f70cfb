/*
 * Shows one row per color from the ColorValue arrays, each painted in that color with its name.
 * Tapping a row writes the color's resource id into the app settings preferences under the key
 * chosen by the constructor's index, then closes the hosting activity. The next screen reads the
 * new choice from those preferences.
 */
package com.bravatix.weatheralarm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.ColorValue;
import com.bravatix.weatheralarm.utils.ConstValue;

public class ColorSettingsListAdapter extends RecyclerView.Adapter<ColorSettingsListAdapter.ViewHolder> {
    /**
     * Picks which of three preference keys a tap writes: alarm, weather or main color. Any other
     * value writes nothing, yet the empty edit is still committed and the activity still finishes.
     */
    private final int COLOR_SETTINGS_INDEX;

    public ColorSettingsListAdapter(int preColorSettingsIndex) {
        COLOR_SETTINGS_INDEX = preColorSettingsIndex;
    }

    /**
     * The two arrays are parallel, so position n gives both the color id and its name.
     * getItemCount uses the id array's length, so the name array must be at least as long.
     */
    private int[] colorIdArr = ColorValue.COLOR_ID_ARR;
    private String[] colorNameArr = ColorValue.COLOR_NAME_ARR;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getItemCount() {
        return ColorValue.COLOR_ID_ARR.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_list_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {

        // The color resource id is resolved to a color at bind time and used for both the swatch
        // background and the name text.
        viewHolder.colorV.setBackgroundColor(viewHolder.colorV.getResources().getColor(colorIdArr[pos]));
        viewHolder.colorNameTv.setText(colorNameArr[pos]);
        viewHolder.colorNameTv.setTextColor(viewHolder.colorV.getResources().getColor(colorIdArr[pos]));
        // The stored value is the resource id, not the resolved color, so readers must resolve it
        // again with getColor.
        final int colorId = colorIdArr[pos];
        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_MULTI_PROCESS makes the preferences file reload when another process has
                // changed it.
                SharedPreferences sp = v.getContext().getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = sp.edit();
                if (COLOR_SETTINGS_INDEX == ConstValue.ALARM_COLOR_SETTINGS) {
                    editor.putInt(ConstValue.APP_ALARM_COLOR, colorId);

                } else if (COLOR_SETTINGS_INDEX == ConstValue.WEATHER_COLOR_SETTINGS) {
                    editor.putInt(ConstValue.APP_WEATHER_COLOR, colorId);

                } else if (COLOR_SETTINGS_INDEX == ConstValue.MAIN_COLOR_SETTINGS) {
                    editor.putInt(ConstValue.APP_MAIN_COLOR, colorId);
                }
                // commit writes synchronously, so the value is on disk before finish returns the
                // user to the screen that reads it. The cast below requires the row's context to
                // be an Activity.
                editor.commit();
                ((Activity) v.getContext()).finish();
            }
        });

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView colorNameTv;
        public View colorV;
        public View mRootView;

        public ViewHolder(View v) {
            super(v);
            mRootView = v;

            colorNameTv = (TextView) v.findViewById(R.id.color_name_tv);
            colorV = v.findViewById(R.id.color_v);
        }
    }

}
