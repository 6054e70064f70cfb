/*
 * Reacts to each received broadcast only by starting WakeUpActivity; the contents of the received
 * intent are not read.
 */
package com.bravatix.weatheralarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravatix.weatheralarm.WakeUpActivity;

/**
 * 闹钟广播接收者
 * AlarmService设定的闹钟时间到时，打开响铃界面。下一个闹钟由WakeUpInfoActivity启动AlarmService设置。
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "AlarmReceiver -> alarm time is up.");
        // 打开响铃界面，从广播接收者启动需要新的任务栈
        Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
        wakeUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wakeUpIntent);
    }
}
