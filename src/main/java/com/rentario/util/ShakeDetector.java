/*
 * Listens to the default accelerometer between start and stop, and calls the listener's onShake
 * for strong movement at most once per interval. A device without an accelerometer gets
 * onUnsupported instead, and no listener is registered.
 */
package com.rentario.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测: 加速度合值超过 23 m/s²(约重力 + 13)算一次, 一秒内最多回调一次
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 23f;
    private static final long SHAKE_INTERVAL = 1000;

    public interface Listener {
        void onShake();

        void onUnsupported();
    }

    private final SensorManager sensorManager;
    private final Listener listener;
    /**
     * Starts at 0, so the first shake always passes the interval check.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context, Listener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            listener.onUnsupported();
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Squared values are compared to avoid a square root: (10, 10, 20) gives 600 > 529 and
        // counts, while (0, 9.8, 20) gives about 496 and does not.
        if (x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // More than 1000 ms must pass, strictly. Shakes inside the window do not move
            // lastShakeTime.
            if (now - lastShakeTime > SHAKE_INTERVAL) {
                lastShakeTime = now;
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 精度变化不影响判断
    }
}
