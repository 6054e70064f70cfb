/*
 * Starts the alarm and weather services when the device finishes booting, putting the create
 * status in each start intent, and shows a short toast with the result. Any other action that
 * reaches this receiver only shows the failure toast and starts nothing.
 */
package com.bravatix.weatheralarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bravatix.weatheralarm.service.AlarmService;
import com.bravatix.weatheralarm.service.WeatherService;
import com.bravatix.weatheralarm.utils.ConstValue;

/**
 * 开机自启广播接收者
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {// 判断是否是开机启动
            Log.v(TAG, "BootBroadcastReceiver -> start when boot.");
            // 开启我们的服务
            startWAServices(context);
            Toast.makeText(context, "知否已开启！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "知否开启失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启天气和闹钟服务，用Intent向服务传递信息
     *
     * @param context
     */
    private void startWAServices(Context context) {
        // 向闹钟服务传递信息
        Intent intent = new Intent("com.bravatix.weatheralarm.service.AlarmService");
        // setClass makes the intent explicit, so AlarmService is started directly whatever the
        // action string passed to the constructor.
        intent.setClass(context, AlarmService.class);
        // AlarmService sets its nearest alarm whatever this status value is; the value is passed
        // for both services alike.
        intent.putExtra(ConstValue.SERVICE_STATUS,
                ConstValue.SERVICE_CREATE_STATUS);
        context.startService(intent);

        // 向天气服务传递信息
        intent = new Intent("com.bravatix.weatheralarm.service.WeatherService");
        // A new intent is built rather than reusing the first, so the weather service gets its own
        // explicit target class.
        intent.setClass(context, WeatherService.class);
        intent.putExtra(ConstValue.SERVICE_STATUS,
                ConstValue.SERVICE_CREATE_STATUS);
        context.startService(intent);

    }
}
