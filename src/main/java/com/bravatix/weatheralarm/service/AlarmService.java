/*
 * Keeps one AlarmManager wake-up broadcast to AlarmReceiver set for the nearest upcoming alarm in
 * the alarm database. setRecentAlarm works out today's weekday and the current time, queries the
 * database, copies the first row's tip, time, vibration and ring into the app settings
 * preferences, and then schedules or cancels the shared PendingIntent. It runs on every start
 * command and from a repeating handler task posted in onCreate, which runs it again when the day
 * of the year changes. onDestroy removes that task and closes the database.
 */
package com.bravatix.weatheralarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bravatix.weatheralarm.db.AlarmDBAdapter;
import com.bravatix.weatheralarm.receiver.AlarmReceiver;
import com.bravatix.weatheralarm.utils.ConstValue;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * 定时闹钟服务
 * 用于设置最近的闹钟的定时广播。
 */
public class AlarmService extends Service {
    private static final String TAG = "AlarmService";
    private SharedPreferences sp;
    private Cursor cursor;
    /**
     * Weekday in the range 1..7, with Monday as 1 and Sunday as 7, recomputed on every
     * setRecentAlarm call.
     */
    private int todayNum;
    private AlarmDBAdapter db;

    /*
     * 是否需要更新最近的闹钟
     */
    private boolean updateAlarmOrNot = true;
    /*
     * setRecentAlarm上次运行的日期，日期变了就要设置新一天的闹钟
     */
    private int recentAlarmDay;
    /**
     * Static, so one handler is shared by every instance; alarmUpdateThread is posted on it in
     * onCreate and removed in onDestroy.
     */
    static Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "AlarmService onCreate");
        sp = getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        db = new AlarmDBAdapter(getApplicationContext());
        // The first run happens right away and calls setRecentAlarm, because updateAlarmOrNot
        // starts out true.
        handler.post(alarmUpdateThread);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 接收传递过来的指令信息
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch calls setRecentAlarm, so neither the status value nor a missing intent
        // changes what happens.
        if (intent != null && intent.getExtras() != null) {
            int status = intent.getExtras().getInt(ConstValue.SERVICE_STATUS);
            if (status == ConstValue.SERVICE_CREATE_STATUS) {
                // 服务创建时，设置闹钟
                setRecentAlarm();
            } else {
                // 其他情况时，设置闹钟
                setRecentAlarm();
            }
        } else {
            // 没有信息的情况，设置闹钟
            setRecentAlarm();
        }
        // 服务被杀死后会重新启动，重启时如果没有信息则intent为null
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(alarmUpdateThread);
        db.close();// 关闭数据库连接
        super.onDestroy();
    }

    /**
     * 设置最近的闹钟用PendingIntent传递广播
     */
    private void setRecentAlarm() {
        Log.e(TAG, "AlarmService setRecentAlarm");
        /*
         * 获得现在的时间
         */
        Calendar now_tmp = Calendar.getInstance();
        int now_hour = now_tmp.get(Calendar.HOUR_OF_DAY);
        int now_min = now_tmp.get(Calendar.MINUTE);
        Log.e(TAG, "now time: " + now_hour + ":" + now_min);

        // Stored so that alarmUpdateThread can detect a change of day and reschedule.
        recentAlarmDay = now_tmp.get(Calendar.DAY_OF_YEAR);

        // 星期一为1，星期日为7
        todayNum = now_tmp.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7 and Calendar.SUNDAY is 1. For example,
        // Wednesday gives 4 - 1 = 3, and Sunday gives 0, which is then mapped to 7.
        todayNum = (todayNum - Calendar.SUNDAY);
        if (todayNum == 0)
            todayNum = 7;

        // The adapter is rebuilt if it is missing, so the open below always has an adapter to work
        // on.
        if (db == null) {
            db = new AlarmDBAdapter(getApplicationContext());
        }

        try {
            db.open();
            // Only the first row of this cursor is used as the alarm to schedule.
            cursor = db.getRecentAlarmRows(todayNum, now_hour, now_min);
            int count = cursor.getCount();
            Log.e(TAG, "Cursor size: " + count);
            cursor.moveToFirst();

            Intent i = new Intent(this, AlarmReceiver.class);

            // Request code 0, flags 0 and the same explicit intent give the same PendingIntent on
            // every call. As a result, am.set below replaces any earlier alarm, and am.cancel
            // removes it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // With no rows, the alarm set earlier is cancelled, so an alarm switched off or
            // deleted no longer rings.
            if (count <= 0) {
                am.cancel(pendingIntent);
                cursor.close();
                db.close();
                return;
            }

            // 获取闹钟时间
            int hour = cursor.getInt(cursor
                    .getColumnIndex("hour"));
            int min = cursor.getInt(cursor
                    .getColumnIndex("mins"));
            String alarmTip = cursor.getString(cursor
                    .getColumnIndex("tip"));
            String ringStr = cursor.getString(cursor
                    .getColumnIndex("ring"));
            int vibrateInt = cursor.getInt(cursor.getColumnIndex("vibrate"));
            // The chosen alarm's details go under the DEFAULT_ALARM_* keys. commit writes them
            // synchronously, before the alarm is scheduled.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ConstValue.DEFAULT_ALARM_TIP, alarmTip);
            editor.putInt(ConstValue.DEFAULT_ALARM_HOUR, hour);
            editor.putInt(ConstValue.DEFAULT_ALARM_MIN, min);
            editor.putInt(ConstValue.DEFAULT_ALARM_VIBRATION, vibrateInt);
            editor.putString(ConstValue.DEFAULT_ALARM_RING, ringStr);
            editor.commit();

            // Only the time of day is replaced and the date stays today. For example, hour 7 and
            // min 30 give today at 07:30:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);// 秒归零
            calendar.set(Calendar.MILLISECOND, 0);// 毫秒归零

            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
            Log.e(TAG, "Recent alarm: " + hour + ":" + min);
            cursor.close();
            db.close();
        } catch (SQLException e) {
            // Only a failure to open the database is handled, by logging; the alarm set earlier is
            // left unchanged.
            Log.e(TAG, "AlarmService database open error.");
        }
    }

    /*
     * 定时检查是否需要更新最近的闹钟广播
     */
    Runnable alarmUpdateThread = new Runnable() {
        @Override
        public void run() {
            // Reposted first, so the check repeats every 9639 ms. Since the flag is cleared below,
            // a tick does work only after updateAlarmOrNot is set true again, as it is on the
            // first tick of a new day.
            handler.postDelayed(alarmUpdateThread, 9639);// 9639毫秒检查一次
            // setRecentAlarm also refreshes recentAlarmDay when onStartCommand calls it, so such a
            // call counts as that day's update. For example, with recentAlarmDay 120, the first
            // tick on day 121 forces a new update.
            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != recentAlarmDay) {
                updateAlarmOrNot = true;
            }
            if (updateAlarmOrNot) {
                setRecentAlarm();// 设置最近的闹钟
                Log.v(TAG, "Update the alarm.");
                updateAlarmOrNot = false;
            }
        }
    };

}
