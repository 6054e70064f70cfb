/*
 * Lists color choices for one area of the app, chosen by the COLOR_SETTING_INDEX argument, and
 * titles the toolbar from the TITILE_ID argument. onCreate reads both arguments and onCreateView
 * builds the list with a ColorSettingsListAdapter for that index. onResume then sets the toolbar
 * from whichever color preference the index selects. Because the toolbar is set on every resume, a
 * color stored while this screen was away shows in the toolbar when it comes back.
 */
package com.bravatix.weatheralarm.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.adapter.ColorSettingsListAdapter;
import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.view.DividerItemDecoration;

public class ColorSettingsFragment extends BaseFragment {

    /**
     * Compared against ALARM_COLOR_SETTINGS and WEATHER_COLOR_SETTINGS; any other value is treated
     * as the main color.
     */
    private int colorSettingIndex;
    private int titleId;

    private View mRootView;
    private RecyclerView settingRecyclerView;
    private RecyclerView.LayoutManager listLayoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private ColorSettingsListAdapter listAdapter;

    public ColorSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; keys missing from it read as 0.
        Bundle bundle = getArguments();
        colorSettingIndex = bundle.getInt(ConstValue.COLOR_SETTING_INDEX);
        titleId = bundle.getInt(ConstValue.TITILE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_color_settings, container, false);
        mRootView = rootView;

        settingRecyclerView = (RecyclerView) rootView.findViewById(R.id.color_list);
        settingRecyclerView.setHasFixedSize(true);

        listLayoutManager = new LinearLayoutManager(getActivity());
        settingRecyclerView.setLayoutManager(listLayoutManager);
        listAdapter = new ColorSettingsListAdapter(colorSettingIndex);
        settingRecyclerView.setAdapter(listAdapter);
        itemDecoration = new DividerItemDecoration();
        settingRecyclerView.addItemDecoration(itemDecoration);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (colorSettingIndex == ConstValue.ALARM_COLOR_SETTINGS) {
            setToolBar(titleId, ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR, mRootView);
        } else if (colorSettingIndex == ConstValue.WEATHER_COLOR_SETTINGS) {
            setToolBar(titleId, ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR, mRootView);
        } else {
            setToolBar(titleId, ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR, mRootView);
        }
    }
}
