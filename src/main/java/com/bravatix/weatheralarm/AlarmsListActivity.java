/*
 * Shows the alarm list and handles the toolbar actions: the add item opens AddAlarmActivity, and
 * the home button closes the page. The list itself lives in AlarmsListFragment, which is placed in
 * R.id.container.
 */
package com.bravatix.weatheralarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bravatix.weatheralarm.fragment.AlarmsListFragment;
import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 闹钟列表页面，放置AlarmsListFragment，菜单中的添加项打开添加闹钟的页面
 */
public class AlarmsListActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms_list);
        setStatusBar(ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR);
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second list.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AlarmsListFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_alarms_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_add_alarm)
        {
            // No extras are put on this intent, unlike the edit path in AlarmListAdapter, which
            // passes the row's stored fields.
            Intent intent = new Intent(this, AddAlarmActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
