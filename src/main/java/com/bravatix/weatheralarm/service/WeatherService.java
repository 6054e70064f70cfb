/*
 * Refreshes city weather through WeatherUpdateClient when started and then on a repeating schedule
 * aligned to the update cycle, given in minutes. onCreate binds the client to this context and
 * loads the settings preferences. onStartCommand fetches at once and posts the static runnable
 * only while the static started flag is false. Each run reschedules itself and fetches when auto
 * update is on. onDestroy removes the runnable, clears the flag and unbinds the client.
 */
package com.bravatix.weatheralarm.service;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bravatix.weatheralarm.utils.ConstValue;
import com.bravatix.weatheralarm.utils.WeatherUpdateClient;

import java.util.Calendar;

/**
 * 天气更新服务
 */
public class WeatherService extends IntentService {

    private static final String TAG = "WeatherService";
    /**
     * Static because the static runnable reads it; onCreate sets it before onStartCommand can post
     * the runnable.
     */
    private static SharedPreferences sp;
    private static Handler handler = new Handler();
    private static int cycle = 120;// 默认更新天气的长度为2小时
    private static boolean autoUpdateorNot = true;
    /**
     * Static, so the runnable is posted once across instances until onUnbind or onDestroy clears
     * the flag.
     */
    private static boolean startedUpdateThreadOrNot = false;

    /**
     * 按更新周期定时更新天气
     */
    private final static Runnable weatherUpdateThread = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            // The settings are reread on every run, so a changed cycle or auto-update switch takes
            // effect at the next scheduling.
            cycle = sp.getInt(ConstValue.UPDATE_CYCLE_SETTING, 120);//默认更新天气的长度为2小时
            autoUpdateorNot = sp.getBoolean(ConstValue.AUTO_UPDATE_SETTING,
                    true);
            // 计算当前时间到下一个更新天气的时间
            int next = cycle - (hour * 60 + min) % cycle;
            // Delays are counted from midnight. For example, with a cycle of 120 at 09:30, 570 %
            // 120 = 90, so next is 30 and the next run lands at 10:00.
            handler.postDelayed(weatherUpdateThread, next * 60 * 1000);// n分钟后再次执行
            if (autoUpdateorNot) {
                WeatherUpdateClient.getNewCitiesWeather();
            }
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public WeatherService() {
        super("WeatherService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WeatherUpdateClient.onBindContext(this);
        sp = getSharedPreferences(ConstValue.APP_SETTINGS_PREFERENCE,
                Context.MODE_MULTI_PROCESS);
        cycle = sp.getInt(ConstValue.UPDATE_CYCLE_SETTING, 120);// 默认更新天气的长度为2小时
        autoUpdateorNot = sp.getBoolean(ConstValue.AUTO_UPDATE_SETTING,
                true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        startedUpdateThreadOrNot = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        startedUpdateThreadOrNot = false;
        handler.removeCallbacks(weatherUpdateThread);
        WeatherUpdateClient.onUnBindContext();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent == null) {
            Log.e(TAG, "onStartCommand -> intent is null.");
        }
        Log.d(TAG, "unkown action");
        // This fetch runs on every start command, whatever the intent or the auto-update setting.
        WeatherUpdateClient.getNewCitiesWeather();
        /*
         * 启动定时更新天气
         */
        if (!startedUpdateThreadOrNot) {
            startedUpdateThreadOrNot = true;
            // post runs the runnable almost at once, so with auto update on a second fetch follows
            // right after the one above.
            handler.post(weatherUpdateThread);
        }
        return Service.START_STICKY;
    }
}
