/*
 * Screen for the weather refresh schedule that only sets its layout and status bar colour. The Up
 * button closes it with finish, and other menu items go to the superclass.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.view.MenuItem;

import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 设置Weather定时刷新
 */
public class UpdateSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_setting);
        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
