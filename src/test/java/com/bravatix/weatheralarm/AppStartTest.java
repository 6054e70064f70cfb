/*
 * Launches the package's launcher activity under Robolectric and checks the main screen it builds.
 * Both view pagers must have pages, and the alarm button must stay hidden until the main floating
 * button is tapped. The first two services started must be AlarmService and then WeatherService.
 */
package com.bravatix.weatheralarm;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.service.WeatherService;
import com.software.shell.fab.ActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreenWithPagersButtonsAndServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher is MainActivity, then builds it with that same
        // intent, so the activity receives the action and categories of a real launch.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(((ViewPager) activity.findViewById(R.id.alarms_viewpager)).getAdapter().getCount() > 0);
        assertTrue(((ViewPager) activity.findViewById(R.id.cities_weather_viewpager)).getAdapter().getCount() > 0);
        ActionButton main = (ActionButton) activity.findViewById(R.id.action_button);
        View alarmButton = activity.findViewById(R.id.alarm_action_button);
        assertEquals(View.VISIBLE, main.getVisibility());
        // Only "not VISIBLE" is required, so either INVISIBLE or GONE passes before the tap.
        assertTrue(alarmButton.getVisibility() != View.VISIBLE);
        main.performClick();
        assertEquals(View.VISIBLE, alarmButton.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weather_action_button).getVisibility());

        // getNextStartedService hands out intents in start order, so these two lines also require
        // AlarmService to be started before WeatherService.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
