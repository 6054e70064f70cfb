/*
 * Wraps the system vibrator: playVibrate starts a timed pattern, and cancelVibrate stops it.
 */
package com.bravatix.weatheralarm.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 闹钟振动，使用系统的Vibrator
 */
public class AlarmVibrator {

    private Vibrator vibrator;

    public AlarmVibrator(Context context) {
        // The vibrator is fetched once, and every later call goes to this same service.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * pattern: 等待与振动的时长交替(毫秒)；repeat: 从pattern的哪一项开始重复，-1为不重复
     */
    public void playVibrate(long[] pattern, int repeat) {
        vibrator.vibrate(pattern, repeat);
    }

    public void cancelVibrate() {
        vibrator.cancel();
    }
}
