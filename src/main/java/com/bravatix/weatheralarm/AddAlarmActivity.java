/*
 * Hosts AddAlarmFragment and relays the ringtone picked in SongsFragment to it. The songs fragment
 * calls onFragmentInteraction with a string, which is logged and handed to the fragment found in
 * R.id.container.
 */
package com.bravatix.weatheralarm;

import android.os.Bundle;
import android.util.Log;

import com.bravatix.weatheralarm.fragment.AddAlarmFragment;
import com.bravatix.weatheralarm.fragment.SongsFragment;
import com.bravatix.weatheralarm.utils.ConstValue;

public class AddAlarmActivity extends BaseActivity implements SongsFragment.OnFragmentInteractionListener
{
    private static final String TAG = "AddAlarmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        setStatusBar(ConstValue.APP_ALARM_COLOR, ConstValue.APP_ALARM_DEFAULT_COLOR);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one already there.
        if (savedInstanceState == null) 
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AddAlarmFragment())
                    .commit();
        }
    }

    // 接口方法，用向添加闹铃的fragment返回设定的铃声
    @Override
    public void onFragmentInteraction(String data)
    {
        Log.d(TAG, "data: " + data);
        // The cast needs the fragment in R.id.container to be an AddAlarmFragment whenever this
        // callback runs.
        AddAlarmFragment fragment = (AddAlarmFragment)getSupportFragmentManager()
                .findFragmentById(R.id.container);
        fragment.setRingUrlAndName(data);
    }

}
