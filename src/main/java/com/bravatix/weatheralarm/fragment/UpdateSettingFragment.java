/*
 * Edits two background-update settings in the app settings preferences: whether automatic update
 * is on, and the update cycle. onCreateView opens the preferences into sp, builds the toolbar in
 * the main color, then sets up the check box and the radio group. Each control is first set from
 * the stored value and then writes every change straight back with commit. sp must be set before
 * either helper runs, since both listeners use it.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.ConstValue;

public class UpdateSettingFragment extends BaseFragment {

    static final String TAG = "UpdateSettingFragment";
    /**
     * Set in onCreateView and shared by both change listeners.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        sp = getActivity().getSharedPreferences(
                ConstValue.APP_SETTINGS_PREFERENCE, getActivity().MODE_MULTI_PROCESS);


        View rootView = inflater.inflate(R.layout.fragment_update_setting, container, false);
        setToolBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR, rootView);

        CheckBox autoUpdateCb = (CheckBox) rootView.findViewById(R.id.auto_update_cb);
        View cycleLayout = rootView.findViewById(R.id.cycle_layout);

        setAutoUpdateCheckBox(autoUpdateCb);
        setCycleLayout(cycleLayout);

        return rootView;
    }

    private void setAutoUpdateCheckBox(CheckBox checkBox) {
        // Checked when the setting was never stored, as WeatherService then updates.
        boolean autoUpdateOrNot = sp.getBoolean(ConstValue.AUTO_UPDATE_SETTING, true);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        checkBox.setChecked(autoUpdateOrNot);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(ConstValue.AUTO_UPDATE_SETTING, isChecked);
                // commit writes synchronously, so the new value is stored by the time the listener
                // returns.
                editor.commit();
            }
        });
    }

    /**
     * Maps the stored cycle to one of three radio buttons: 120 checks rb1, 60 checks rb2, and any
     * other stored value, such as 30 or 45, checks rb3.
     */
    private void setCycleLayout(View cycleLayout) {

        RadioButton rb1 = (RadioButton) cycleLayout.findViewById(R.id.cycle_rb_1);
        RadioButton rb2 = (RadioButton) cycleLayout.findViewById(R.id.cycle_rb_2);
        RadioButton rb3 = (RadioButton) cycleLayout.findViewById(R.id.cycle_rb_3);
        RadioGroup rg = (RadioGroup) cycleLayout.findViewById(R.id.update_cycle_rg);

        // Update cycle in minutes: 120, 60 or 30.
        int cycle = sp.getInt(ConstValue.UPDATE_CYCLE_SETTING, 120);
        if (cycle == 120) { rb1.setChecked(true); }
        else if (cycle == 60) { rb2.setChecked(true); }
        else { rb3.setChecked(true); }



        // The group listener is registered only after the initial check, so restoring the state
        // writes nothing.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                rb.setChecked(true);

                SharedPreferences.Editor editor;
                editor = sp.edit();
                int checkedCycle;
                // Maps the checked button back to minutes: cycle_rb_2 stores 60, cycle_rb_3 stores
                // 30, and any other id, including cycle_rb_1, stores 120. For example, a stored 45
                // shows rb3 checked, and tapping rb1 then stores 120.
                if(checkedId == R.id.cycle_rb_2) {
                    checkedCycle = 60;
                }
                else if(checkedId == R.id.cycle_rb_3) {
                    checkedCycle = 30;
                }
                else {
                    checkedCycle = 120;
                }
                editor.putInt(ConstValue.UPDATE_CYCLE_SETTING, checkedCycle);
                editor.commit();
            }
        });
    }
}
