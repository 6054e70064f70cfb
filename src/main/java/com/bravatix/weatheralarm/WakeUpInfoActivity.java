package com.bravatix.weatheralarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bravatix.weatheralarm.fragment.WakeUpInfoFragment;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.utils.ConstValue;

public class WakeUpInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_up_info);

        setStatusBar(ConstValue.APP_MAIN_COLOR, ConstValue.APP_MAIN_DEFAULT_COLOR);

        // Add the fragment only on first creation. After a configuration change the fragment
        // manager restores the existing one, so adding it again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WakeUpInfoFragment())
                    .commit();
        }

        // The service runs after the fragment has read the alarm that rang, then stores and sets
        // the next one.
        Intent alarmServiceIntent = new Intent(this, AlarmService.class);
        alarmServiceIntent.putExtra(ConstValue.SERVICE_STATUS, ConstValue.SERVICE_CREATE_STATUS);
        startService(alarmServiceIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wake_up_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home/Up returns to the main screen.
        int id = item.getItemId();
        // Home starts MainActivity explicitly and finishes this screen, rather than relying on the
        // back stack.
        if (id == android.R.id.home) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
