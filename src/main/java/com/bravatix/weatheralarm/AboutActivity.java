/*
 * Shows the about screen with the main-color bars and closes it when the up button is pressed.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.view.MenuItem;

import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();
        // android.R.id.home is the up arrow in the action bar; any other item goes to the default
        // handling.
        if (id == android.R.id.home) 
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
