/*
 * Base for the app's fragments. It reads a stored color resource id from the app settings
 * preferences and installs the layout's toolbar as the activity's support action bar, tinted with
 * that color and showing the up button. setToolBar stores the chosen id in the public colorId
 * field, which subclasses read afterwards, so they must call setToolBar before using colorId. The
 * host activity must be an ActionBarActivity for the casts to succeed.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.ConstValue;

public class BaseFragment extends Fragment {

    private Toolbar toolbar;
    /**
     * Holds a resource id passed to getDrawable and getColor, not a color value; it is 0 until
     * setToolBar runs.
     */
    public int colorId;

    /**
     * Returns the int saved under appStr, or defaultColorId when nothing is stored; it needs an
     * attached activity.
     */
    public int getColorId(String appStr, int defaultColorId) {
        SharedPreferences appInfo = getActivity().getSharedPreferences(
                ConstValue.APP_SETTINGS_PREFERENCE, getActivity().MODE_MULTI_PROCESS);
        return appInfo.getInt(appStr, defaultColorId);
    }

    public void setToolBar(String appStr, int defaultColorId, View rootView) {
        colorId = getColorId(appStr, defaultColorId);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((ActionBarActivity) getActivity()).setSupportActionBar(toolbar);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Does the same as the three-argument form, then also sets the title from the string resource
     * titleId.
     */
    public void setToolBar(int titleId, String appStr, int defaultColorId, View rootView) {
        colorId = getColorId(appStr, defaultColorId);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((ActionBarActivity) getActivity()).setSupportActionBar(toolbar);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(titleId);
    }
}
