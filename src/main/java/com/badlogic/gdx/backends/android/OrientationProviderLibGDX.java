/*
 * Base for sensor listeners that publish a rotation delta. Subclasses fill sensorList and write
 * deltaQuaternion while holding syncToken. start and stop register and unregister every listed
 * sensor, and getDeltaQuaternion copies under the same lock.
 */
package com.badlogic.gdx.backends.android;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.badlogic.gdx.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

public abstract class OrientationProviderLibGDX implements SensorEventListener {


	protected SensorManager sensorManager;
	public int rateGyroscope = SensorManager.SENSOR_DELAY_GAME;
	protected Quaternion deltaQuaternion;
	/**
	 * Static, so one lock is shared by every provider instance.
	 */
	protected static final Object syncToken = new Object();
	protected List<Sensor> sensorList = new ArrayList<Sensor>();

	public OrientationProviderLibGDX(SensorManager sensorManager) {
		this.sensorManager = sensorManager;

		deltaQuaternion = new Quaternion();

	}

	/**
	 * Reads rateGyroscope at this call, so set it before starting.
	 */
	public void start() {


		for (Sensor sensor : sensorList) {
			sensorManager.registerListener(this, sensor, rateGyroscope);
		}

	}

	public void stop() {
		for (Sensor sensor : sensorList) {
			sensorManager.unregisterListener(this, sensor);
		}
	}

	public Quaternion getDeltaQuaternion() {
		synchronized (syncToken) {
			// A copy, so callers never see later writes.
			return this.deltaQuaternion.cpy();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
