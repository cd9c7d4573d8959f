/*
 * Drives scrolling from the proximity sensor: a zero distance starts InputInjector, and a non-zero
 * reading after that stops it and unregisters the listener. Every non-zero reading also schedules
 * a ScreenRollCancelRunnable five seconds later, which ends the session if no zero reading came
 * since registration.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.lorbetor.xiyangjing.MyApplication;

public class ProximitySensorHelper implements SensorEventListener {

    /**
     * Set only by zero readings and cleared only by registerSensor, so one near reading keeps it
     * true for the rest of the session.
     */
    boolean isNear;

    private SensorManager sensorManager;

    private boolean wasNear = false;

    private static ProximitySensorHelper instance = null;

    private ProximitySensorHelper() {
        initSensorManager();
    }

    public static ProximitySensorHelper getInstance() {
        if (instance == null) {
            instance = new ProximitySensorHelper();
        }

        return instance;
    }

    public void initSensorManager() {
        sensorManager = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensor() {

        if (sensorManager == null) {
            initSensorManager();
        }

        // Resets both flags so a previous session's near state neither stops the injector nor
        // blocks the cancel check.
        wasNear = false;
        isNear = false;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float[] values = event.values;
        if (values == null) return;

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = values[0];

            if (distance == 0.0) {
                isNear = true;
                wasNear = true;
                InputInjector.getInstance().start();
                //滚屏启动
            } else if (distance != 0.0) {
                if(wasNear) {
                    InputInjector.getInstance().stop();
                    unregisterSensor();
                }

                // Example: readings 5, 0, 5 post two checks; if the 0 arrives within five seconds
                // of the first 5, both checks find isNear true and do nothing.
                new Handler().postDelayed(new ScreenRollCancelRunnable(this), 5000);
            }
        }
    }
}
