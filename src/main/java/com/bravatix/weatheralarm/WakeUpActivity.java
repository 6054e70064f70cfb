package com.bravatix.weatheralarm;

import android.os.Bundle;

import com.bravatix.weatheralarm.fragment.WakeUpFragment;
import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 闹钟响铃界面，由AlarmReceiver打开，承载WakeUpFragment
 */
public class WakeUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_up);

        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);

        // Add the fragment only on first creation; after a configuration change the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WakeUpFragment())
                    .commit();
        }
    }
}
