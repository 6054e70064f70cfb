/*
 * Parent of the app's activities that tints the status and navigation bars. A subclass calls
 * setStatusBar with a preference key and a fallback color resource. The chosen resource id is kept
 * in colorId for the subclass's own use, such as colouring a toolbar.
 */
package com.bravatix.weatheralarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bravatix.weatheralarm.utils.ConstValue;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 这个类为所有的activity的父类
 * 根据保存的颜色设置来给状态栏和导航栏着色
 *
 */
public class BaseActivity extends ActionBarActivity
{
    /**
     * Holds a color resource id, not a color value; it is set only by setStatusBar, so read it
     * after that call.
     */
    public int colorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    private int getColorId(String appStr, int defaultColorId)
    {
        SharedPreferences appInfo = getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        // Returns defaultColorId when the key has never been stored.
        return appInfo.getInt(appStr,defaultColorId);
    }

    public void setStatusBar(String appStr, int defaultColorId)
    {
        colorId = getColorId(appStr,defaultColorId);
        Window w = getWindow();
        // 沉浸式导航栏
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 沉浸式状态栏
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The translucent flags let the content draw under both bars; the tint manager then fills
        // those areas.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // getColor turns the resource id into the color value that is painted behind both bars.
        tintManager.setTintColor(getResources().getColor(colorId));
    }
}
