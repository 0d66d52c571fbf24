/*
 * Starts listening in its constructor, so readings arrive before setOnShakeListener is called. A
 * shake detected then still sets lastShakeTime and can suppress a real shake within the next
 * second. Each reading is tested for strength first and then for spacing.
 */
package io.flutter.plugins;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its creation and reports a shake when the acceleration
 * exceeds about twice gravity, at most once a second.
 */
public class SensorManagerHelper implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 19f;
    private static final long SHAKE_INTERVAL = 1000;

    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the magnitude including gravity, which reads about 9.8 at rest. Readings of 12,
        // 12 and 5 give sqrt(313), about 17.7, so they are ignored.
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        // After a shake at t=1000, one at t=1800 is dropped (800 < 1000) and one at t=2000 is
        // reported. A value of 0 means no shake has been seen yet.
        if (lastShakeTime > 0 && now - lastShakeTime < SHAKE_INTERVAL) {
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
