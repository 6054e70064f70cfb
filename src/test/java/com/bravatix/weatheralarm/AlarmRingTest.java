/*
 * Robolectric tests for the ringing path: AlarmService choosing and setting the next alarm, firing
 * it to open WakeUpActivity, the ring and vibration started there, the accelerometer shakes that
 * end it, and WakeUpInfoActivity afterwards. Each test seeds rows through AlarmDBAdapter at minute
 * offsets from a local time in the 12 o'clock hour. It then runs the service directly or drains
 * the services the app started, and checks ShadowAlarmManager, started activities, the vibrator
 * and the recorded players. Shake pacing uses ShadowSystemClock, while clockOn shifts the default
 * zone so the local clock jumps but system time stays put.
 */
package com.bravatix.weatheralarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.receiver.AlarmReceiver;
import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.utils.ConstValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    /**
     * Only this path gets media info registered with ShadowMediaPlayer in setUp, so a player given
     * it can prepare and start.
     */
    private static final String RING = "/sdcard/Music/morning.mp3";
    /** Today's weather of the first default city, shaped like the API's "results". */
    private static final String WEATHER = "[{\"currentCity\":\"北京\",\"pm25\":\"144\",\"index\":["
            + "{\"zs\":\"较冷\"},{\"zs\":\"较适宜\"},{\"zs\":\"适宜\"},{\"zs\":\"较易发\"},{\"zs\":\"较适宜\"},"
            + "{\"zs\":\"弱\"}],\"weather_data\":[{\"date\":\"周三 05月08日 (实时：3℃)\",\"weather\":\"晴\","
            + "\"wind\":\"北风3-4级\",\"temperature\":\"8 ~ -2℃\"}]},{\"currentCity\":\"上海\"}]";

    private Application app;
    private TimeZone zone;
    /**
     * Read after the zone is shifted; minutesAhead counts from it, so every expected alarm time
     * shares this base.
     */
    private Calendar now;
    private Sensor accelerometer;
    /**
     * Filled by the create listener in creation order; JUnit builds a new test instance per test,
     * so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Local time is set near noon so the alarms a few minutes ahead are still today's.
        zone = TimeZone.getDefault();
        // Offsets the zone so the local hour is 12: at 15:xx UTC it becomes GMT-03:00, at 00:xx
        // UTC GMT+12:00. Only whole hours shift, so the minute stays current and alarms a few
        // minutes either side stay within today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        now = Calendar.getInstance();
        app = RuntimeEnvironment.getApplication();
        // Registers an accelerometer with the shadow SensorManager so a lookup of that type finds
        // one and events sent by send reach its listeners.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        // Gives RING a 60000 ms duration and a 10 ms preparation delay, the two values
        // ShadowMediaPlayer's MediaInfo takes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RING), new ShadowMediaPlayer.MediaInfo(60000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // setUp and clockOn both replace the JVM-wide default zone; restoring it keeps later tests
        // from inheriting the shifted clock.
        TimeZone.setDefault(zone);
    }

    @Test
    public void serviceSetsTheAlarmForTheNextRow() throws Exception {
        // Inserted out of time order: the row five minutes back is already past today, and the
        // two-minute row must win over the three-minute one though added last.
        insertAlarm(-5, "过去", 1, "");
        insertAlarm(3, "稍后", 1, "");
        insertAlarm(2, "起床", 1, "");

        ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService();

        // Exactly one alarm is registered, for the earliest upcoming row, at RTC_WAKEUP, with
        // seconds zeroed as minutesAhead gives, aimed at AlarmReceiver.
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(minutesAhead(2).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("起床", app.getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE, 0)
                .getString(ConstValue.DEFAULT_ALARM_TIP, null));
    }

    @Test
    public void switchingOffTheOnlyAlarmLeavesNoAlarmSet() throws Exception {
        insertAlarm(2, "起床", 1, "");
        runAlarmService();
        // The list opens after an alarm is already set, so the switch click must lead to its
        // cancellation; runStartedServices runs the AlarmService start the click caused.
        AlarmsListActivity list = Robolectric.buildActivity(AlarmsListActivity.class).setup().get();
        idle();
        ((RecyclerView) list.findViewById(R.id.alarm_list)).getChildAt(0)
                .findViewById(R.id.alarm_active_switch).performClick();
        runStartedServices();
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theNewDaysFirstAlarmIsSetWithinATickAfterMidnight() throws Exception {
        insertAlarm(-5, "早起", 1, "");  // every day, already past today
        runAlarmService();
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        // Minutes from now to the next local midnight: at 12:10 it is 1440 - 720 - 10 = 710, so
        // clockOn(710) puts the local clock at 00:00 plus the current seconds.
        int toMidnight = 24 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        clockOn(toMidnight);
        // Advances the main looper's clock by this span, running delayed work that falls due in
        // it; the new day's alarm must be set by the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9639));
        // The expected time is the row's 12:05 on the new local day. In the 12:10 example, today's
        // 12:05 plus a day, less the 710-minute shift, is minutesAhead(-5) plus (1440 - 710)
        // minutes.
        assertEquals(minutesAhead(-5).getTimeInMillis() + (24 * 60 - toMidnight) * 60000L,
                alarmManager().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void firingTheAlarmOpensTheWakeUpScreen() throws Exception {
        insertAlarm(2, "起床", 1, "");
        // fireAlarm delivers the PendingIntent that runAlarmService found scheduled; idling runs
        // what it triggers.
        alarmManager().fireAlarm(runAlarmService());
        idle();

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpActivity.class.getName(), screen.getComponent().getClassName());
        // Firing opens the screen without starting AlarmService, so the next alarm is not yet set
        // at this point.
        assertNull(shadowOf(app).getNextStartedService());
        // Built from the started intent; it shows the row's time in the \"HH : MM\" form and its
        // tip, and vibrates because the row was stored with vibrate 1.
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class, screen).setup().get();
        assertEquals(time(2), text(activity, R.id.alarm_time_tv));
        assertEquals("起床", text(activity, R.id.alarm_tip_tv));
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void thirdShakeStopsRingAndVibrationAndOpensInfoWithWeather() throws Exception {
        // Seeds the default-cities weather the info screen is expected to show; only the first
        // city's today entry is checked.
        app.getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, 0).edit()
                .putString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, WEATHER).commit();
        // The device's alarm volume is up (Robolectric starts it at 0, which means no ring).
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        insertAlarm(2, "晨跑", 1, RING);
        insertAlarm(5, "出门带伞", 0, "");
        ShadowAlarmManager.ScheduledAlarm alarm = runAlarmService();
        clockOn(2);  // 晨跑's minute: the next alarm is 出门带伞
        // Fires the 晨跑 alarm while the local clock stands at its minute; any service the firing
        // started runs before the screen is built.
        alarmManager().fireAlarm(alarm);
        runStartedServices();
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // Exactly one player was created, for the ring path, and it is STARTED, given the non-zero
        // alarm volume set above.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Two shakes are not enough: ring and vibration go on and no activity is started.
        shake();
        shake();
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The third shake stops vibration, takes the player to END, finishes the wake-up screen
        // and starts WakeUpInfoActivity.
        shake();
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(activity.isFinishing());
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpInfoActivity.class.getName(), info.getComponent().getClassName());

        WakeUpInfoActivity infoActivity = Robolectric.buildActivity(WakeUpInfoActivity.class, info).setup().get();
        assertEquals(time(2), text(infoActivity, R.id.alarm_time_tv));
        assertEquals("晨跑", text(infoActivity, R.id.alarm_tip_tv));
        // From the seeded weather: the city name, the 3℃ from the bracketed real-time part of the
        // date, the weather word, and the last index entry after a fixed 紫外线强度 label.
        assertEquals("北京", text(infoActivity, R.id.city_name_tv));
        assertEquals("3℃", text(infoActivity, R.id.main_weather_temp));
        assertEquals("晴", text(infoActivity, R.id.main_weather_like));
        assertEquals("紫外线强度 弱", text(infoActivity, R.id.main_weather_uv));
        // Once the info screen shows, the next alarm is set.
        runStartedServices();
        // The five-minute row, read as a time of day, falls two minutes earlier in system time
        // because clockOn(2) shifted the zone.
        assertEquals(minutesAhead(5).getTimeInMillis() - 2 * 60000L,
                alarmManager().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmWithoutRingOrVibrationShowsAndEndsOnThreeShakesOnly() throws Exception {
        insertAlarm(2, "开会", 0, "");
        runAlarmService();
        // Built with no intent, yet the tip shows; with vibrate 0 and an empty ring, nothing plays
        // or vibrates.
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        assertEquals("开会", text(activity, R.id.alarm_tip_tv));
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator()).isVibrating());

        // Readings below the threshold (resting, or a light tilt) are no shake.
        for (int i = 0; i < 5; i++) {
            send(0f, 9.8f, 0f);
            send(15f, 9.8f, 5f);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        shake();
        shake();
        // After two shakes the screen is still up; the third finishes it and opens the info
        // screen, the same count as when ring and vibration are on.
        assertFalse(activity.isFinishing());
        shake();
        assertTrue(activity.isFinishing());
        assertEquals(WakeUpInfoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingRingPlaysTheAlarmSoundAndClosingTheScreenEndsRingVibrationAndShakes() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        String missing = "/sdcard/Music/deleted.mp3";
        // The deleted path makes setDataSource throw IOException, while the default alarm sound
        // URI gets playable media, so the fallback can start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        DataSource alarmSound = DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI);
        ShadowMediaPlayer.addMediaInfo(alarmSound, new ShadowMediaPlayer.MediaInfo(60000, 10));
        insertAlarm(2, "起床", 1, missing);
        runAlarmService();
        ActivityController<WakeUpActivity> screen = Robolectric.buildActivity(WakeUpActivity.class).setup();
        idle();
        // The first player created ends up on the default alarm sound, not the missing file, and
        // is playing.
        assertEquals(alarmSound, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // One shake counts toward three; closing the screen through pause, stop and destroy must
        // then end the player and vibration.
        shake();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
        // Two more shakes would make three with the first, yet no info screen starts, so the
        // closed screen no longer acts on shakes.
        shake();
        shake();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** One shake: a jolt that gives several readings past the threshold, then a pause. */
    private void shake() {
        // Four strong readings 100 ms apart form the jolt. The resting reading closes it, idle
        // runs any work the readings posted, and the one-second pause keeps the next shake from
        // joining this one.
        for (int i = 0; i < 4; i++) {
            send(20f, 9.8f, 10f);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        send(0f, 9.8f, 0f);
        idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private void send(float x, float y, float z) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    private void insertAlarm(int minutes, String tip, int vibrate, String ring) throws Exception {
        Calendar time = minutesAhead(minutes);
        AlarmDBAdapter db = new AlarmDBAdapter(app).open();
        // Stores the row at minutesAhead's hour and minute with repeat 1234567, which the midnight
        // test treats as every day; vibrate and ring are passed through, other flags fixed.
        db.insertRow(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 1234567, 1, tip, 0, vibrate, ring);
        db.close();
    }

    /** Runs the services started since the last call, as Android does. */
    private void runStartedServices() {
        // Idles first so services started by posted work are queued, then runs each queued intent
        // through create and startCommand, in start order, until the queue is empty.
        idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(AlarmService.class, i).create().startCommand(0, 1);
        }
    }

    /**
     * Moves the local clock on by minutes, through the default time zone's offset: a time of day
     * then falls that many minutes earlier than minutesAhead gives.
     */
    private static void clockOn(int minutes) {
        // Keeps the zone's ID and adds the minutes to its raw offset, without DST rules. System
        // time does not move but local readings jump: clockOn(2) at 12:10 makes Calendar read
        // 12:12.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + minutes * 60000, zone.getID()));
    }

    private ShadowAlarmManager.ScheduledAlarm runAlarmService() {
        // Runs AlarmService once directly, idles so its posted work completes, and returns the
        // earliest alarm the shadow AlarmManager holds.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        idle();
        return alarmManager().peekNextScheduledAlarm();
    }

    private Calendar minutesAhead(int minutes) {
        // Clones now so the base stays fixed, and zeroes seconds and milliseconds because rows
        // hold only hour and minute.
        Calendar time = (Calendar) now.clone();
        time.add(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private String time(int minutes) {
        Calendar time = minutesAhead(minutes);
        // Zero-padded 24-hour time with a spaced colon: minutesAhead(2) at 12:10 gives \"12 :
        // 12\".
        return String.format("%02d : %02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
