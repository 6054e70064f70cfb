/*
 * Turns accelerometer readings into shake callbacks. start() registers for events at game rate,
 * and stop() removes them. Each event's magnitude in g is compared with the threshold. At most one
 * shake per SHAKE_INTERVAL is passed to the registered listener.
 */
package com.bravatix.weatheralarm.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测，监听加速度传感器
 * 加速度超过阈值算一次摇晃；一次摇晃会产生多个传感器事件，两次摇晃之间至少间隔SHAKE_INTERVAL毫秒。
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * 加速度(以重力加速度为单位)超过此值时算作摇晃
     */
    private static final float SHAKE_THRESHOLD = 2.0f;
    /**
     * 两次摇晃之间的最短间隔(毫秒)
     */
    private static final long SHAKE_INTERVAL = 800;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * The time of the last reported shake, on the elapsedRealtime clock; each start() resets it.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // elapsedRealtime never goes below 0, so the first jolt always counts.
        lastShakeTime = -SHAKE_INTERVAL;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // This unregisters the listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        // The listener can be set before or after start(). With none set, shakes are still
        // detected and timed, but nobody is told.
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the magnitude is about 1 from gravity alone. Readings of (0, 9.81, 19.62) m/s²
        // give sqrt(0+1+4) ≈ 2.24, which counts.
        float gForce = (float) Math.sqrt(x * x + y * y + z * z);
        if (gForce < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // 同一次摇晃中的后续事件不重复计数
        if (now - lastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        lastShakeTime = now;
        if (onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}
