/*
 * Process-wide singleton that toggles a hidden flag each time the accelerometer reports a shake
 * and passes the new state to one registered callback. A shake is a reading whose magnitude
 * exceeds gravity by at least the threshold, with repeats inside the interval ignored. The sensor
 * manager is resolved lazily from the last context supplied, or from TwBaseInfo.gContext, and
 * cached. registerSensor starts listening once and swaps the callback on later calls;
 * unRegisterSensor stops listening and drops the callback, while the hide flag survives both.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * 摇一摇显示 / 隐藏悬浮球：监听加速度传感器，检测到一次摇动就切换隐藏状态并回调。
 */
public class TurnHideSensorUtils implements SensorEventListener {

    /** 摇动判定阈值：去掉重力后的加速度（m/s²）。 */
    private static final float SHAKE_THRESHOLD = 12f;
    /** 两次有效摇动的最短间隔（毫秒）。 */
    private static final long SHAKE_INTERVAL_MS = 1000;

    public interface SensorCallback {
        /** 摇动后回调，isHide 为切换后的状态（true 隐藏）。 */
        void onReverseUp(boolean isHide);
    }

    private static volatile TurnHideSensorUtils sInstance;

    private Context appContext;
    private SensorManager sensorManager;
    private SensorCallback callback;
    private boolean registered;
    /**
     * Volatile so setHideValue and isHide from other threads see the value the sensor callback
     * last toggled.
     */
    private volatile boolean hide;
    /**
     * Elapsed-realtime timestamp of the last accepted shake, used only by onSensorChanged for the
     * one-second debounce.
     */
    private long lastShakeTime;

    private TurnHideSensorUtils() {
    }

    public static TurnHideSensorUtils getInstance() {
        if (sInstance == null) {
            synchronized (TurnHideSensorUtils.class) {
                if (sInstance == null) {
                    sInstance = new TurnHideSensorUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * A non-null context replaces the saved one, preferring its application context; otherwise the
     * saved one or the SDK's global context is used, and the manager is fetched once and kept.
     */
    private SensorManager sensorManager(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        } else if (appContext == null) {
            appContext = TwBaseInfo.gContext;
        }
        if (sensorManager == null && appContext != null) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    /**
     * 设备是否有加速度传感器。
     */
    public boolean isSupportSensor(Context context) {
        SensorManager sm = sensorManager(context);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * 开始监听摇动，回调替换之前注册的回调。
     */
    public synchronized void registerSensor(SensorCallback sensorCallback) {
        this.callback = sensorCallback;
        // Repeated registration only replaces the callback, so the listener is never added twice.
        if (registered) {
            return;
        }
        // Null context here means registration depends on a context saved by an earlier
        // isSupportSensor call or on TwBaseInfo.gContext.
        SensorManager sm = sensorManager(null);
        if (sm == null) {
            LogUtil.e("TurnHideSensorUtils: no sensor service");
            return;
        }
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            LogUtil.e("TurnHideSensorUtils: no accelerometer");
            return;
        }
        // registered follows the result of registerListener, so a refused registration is retried
        // on the next call.
        registered = sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 停止监听并清除回调。
     */
    public synchronized void unRegisterSensor() {
        if (registered && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        registered = false;
        callback = null;
    }

    /** 设置当前的隐藏状态（下一次摇动从它切换）。 */
    public void setHideValue(boolean isHide) {
        this.hide = isHide;
    }

    public boolean isHide() {
        return hide;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Subtracting gravity makes a device at rest read about 0; a reading of (18, 12, 9) gives
        // sqrt(549) ≈ 23.4, minus 9.81 ≈ 13.6, which passes the threshold of 12.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Readings from the same shake within one second are ignored, so one shake toggles once.
        if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        hide = !hide;
        LogUtil.e("TurnHideSensorUtils shake, hide = " + hide);
        // Reading the field once means a concurrent unRegisterSensor cannot null it between the
        // check and the call.
        SensorCallback cb = callback;
        if (cb != null) {
            cb.onReverseUp(hide);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
