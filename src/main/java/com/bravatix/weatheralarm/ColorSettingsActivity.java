/*
 * Hosts ColorSettingsFragment for one of three color areas: alarm, weather or the main screen. The
 * area comes from the APP_COLOR_SETTING extra, or is main when the intent has no extras. The area
 * picks the title string, and both are passed to the fragment as arguments. onResume tints the
 * bars from that area's stored color on every resume.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bravatix.weatheralarm.fragment.ColorSettingsFragment;
import com.bravatix.weatheralarm.utils.ConstValue;

public class ColorSettingsActivity extends BaseActivity
{

    /**
     * Static fields outlive this instance; every launch sets colorSettingIndex again, a launch
     * without extras to the main index.
     */
    private static int titleId;
    private static int colorSettingIndex;     //颜色设置的标志

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_settings);
        // 判断是不是从颜色选择的界面进来的，传递过来的数据中含有 ConstValue.APP_COLOR_SETTING
        final Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // getInt gives 0 when the extras lack this key.
            colorSettingIndex  = extras.getInt(ConstValue.APP_COLOR_SETTING);
        }
        else     //如果不是， 那就是从主页面设置切入的
        {
            // 这个就是 主页面的标题颜色文件
            titleId = R.string.title_activity_main_color_setting;
            // This titleId is set again by the chain below, whose last branch gives the same
            // title.
            colorSettingIndex = ConstValue.MAIN_COLOR_SETTINGS;
        }

        // 根据颜色传递数据来判断是哪个界面，设定不同的颜色标题，其实就是文本而已
        if(colorSettingIndex == ConstValue.ALARM_COLOR_SETTINGS)
        {
            titleId = R.string.title_activity_alarm_color_setting;
        }
        else if (colorSettingIndex == ConstValue.WEATHER_COLOR_SETTINGS)
        {
            titleId = R.string.title_activity_weather_color_setting;
        }
        else
        {
            titleId = R.string.title_activity_main_color_setting;
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its arguments.
        if (savedInstanceState == null)
        {
            ColorSettingsFragment fragment = new ColorSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ConstValue.COLOR_SETTING_INDEX, colorSettingIndex);       //index是颜色的选择
            bundle.putInt(ConstValue.TITILE_ID, titleId);                           //颜色设置的标题
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on each resume rather than once, so the stored color is read again whenever
        // the screen comes back.
        if(colorSettingIndex == ConstValue.ALARM_COLOR_SETTINGS)
        {
            setStatusBar(ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR);
        }
        else if (colorSettingIndex == ConstValue.WEATHER_COLOR_SETTINGS)
        {
            setStatusBar(ConstValue.APP_WEATHER_COLOR, ConstValue.APP_WEATHER_DEFAULT_COLOR);
        }
        else
        {
            setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_color_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up button closes the screen; other items go to the default handling.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
