/*
 * Handles legacy SensorListener callbacks. For accelerometer events only, it turns the three axis
 * readings into a single acceleration magnitude measured in g.
 */
package allador.handlers;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

public final class AccelerationListener implements SensorListener {
    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) {
            return;
        }

        // Dividing by standard gravity gives g units, so a device at rest reading (0, 0, 9.81)
        // yields a magnitude of about 1.0.
        final float x = values[0] / SensorManager.GRAVITY_EARTH;
        final float y = values[1] / SensorManager.GRAVITY_EARTH;
        final float z = values[2] / SensorManager.GRAVITY_EARTH;
        double acceleration = 0;
        acceleration += Math.pow(x, 2);
        acceleration += Math.pow(y, 2);
        acceleration += Math.pow(z, 2);
        acceleration = Math.sqrt(acceleration);
    }
}
