package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.math.Quaternion;

/**
 * libGDX's input with the gyroscope read through a GyroscopeSensorProviderLibGDX.
 */
public class AndroidInputLibGDX extends DefaultAndroidInput {
	public final AndroidApplicationConfiguration config;
	/**
	 * True while the gyroscope provider runs. It hides the field of DefaultAndroidInput, which
	 * tells of libGDX's own gyroscope listener.
	 */
	public boolean gyroscopeAvailable = false;
	private GyroscopeSensorProviderLibGDX gyroscopeProvider;

	public AndroidInputLibGDX(Application app, Context context, Object view, AndroidApplicationConfiguration config) {
		super(app, context, view, config);
		this.config = config;
	}

	/**
	 * Starts the provider on the device's gyroscope, the one sensor type that has a provider.
	 */
	public void registerSensorListener(int type) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (gyroscopeProvider == null)
			gyroscopeProvider = new GyroscopeSensorProviderLibGDX(manager, config.sensorDelay);
		gyroscopeProvider.start();
		gyroscopeAvailable = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}

	public void unregisterSensorListener(int type) {
		if (gyroscopeProvider != null) gyroscopeProvider.stop();
		gyroscopeAvailable = false;
	}

	public Quaternion getGyroscopeDeltaQuaternion() {
		return gyroscopeProvider.getDeltaQuaternion();
	}
}
