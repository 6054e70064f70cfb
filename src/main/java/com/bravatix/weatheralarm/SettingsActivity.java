/*
 * Lists the settings entries in a RecyclerView through SettingsListAdapter. The status bar and
 * toolbar are colored on every resume rather than once, and the home button closes the page.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bravatix.weatheralarm.adapter.SettingsListAdapter;
import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 设置页面，列出各个设置项，点击进入对应的设置界面
 */
public class SettingsActivity extends BaseActivity
{

    private Toolbar toolbar;
    private RecyclerView settingsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settingsRecyclerView = (RecyclerView) findViewById(R.id.settings_list);
        // The list's own size does not depend on its contents, so RecyclerView can skip relayout
        // of the list when items change.
        settingsRecyclerView.setHasFixedSize(true);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingsRecyclerView.setAdapter(new SettingsListAdapter());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 每次回到这个界面都重新读取主页面颜色，颜色设置返回后立即生效
        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);
        setToolBar(colorId);
    }

    /**
     * Takes a color resource id, not a color value, because it is resolved through
     * getResources().getDrawable. Each call looks up the toolbar again and reinstalls it as the
     * action bar before styling it, so it can run on every resume.
     */
    public void setToolBar(int colorId)
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colorId)); // Actionbar背景色
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("设置");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
