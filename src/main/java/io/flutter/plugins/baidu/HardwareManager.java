/*
 * Registers and unregisters itself as the listener, so one object stands for every sensor it
 * watches; readings and accuracy changes are received and dropped. registerHardwareState
 * unregisters oldType's default sensor before registering sensorType's, so passing the previous
 * type each time leaves exactly one registration. release removes every registration of this
 * listener.
 */
package io.flutter.plugins.baidu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the phone's sensor of the type the cloud phone asks for registered, replacing the one it
 * used before, until release().
 */
public class HardwareManager implements SensorEventListener {
    private final SensorManager mSensorManager;

    public HardwareManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerHardwareState(int sensorType, int oldType) {
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(oldType));
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
    }

    public void release() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
