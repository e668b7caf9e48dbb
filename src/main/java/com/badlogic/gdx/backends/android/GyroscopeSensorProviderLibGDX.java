/*
 * Turns each gyroscope reading into a rotation quaternion for the time since the previous reading,
 * written to the deltaQuaternion that the base class hands out as copies. The first reading only
 * records its timestamp; each later one uses the gap to the last.
 */
package com.badlogic.gdx.backends.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GyroscopeSensorProviderLibGDX extends OrientationProviderLibGDX {
	private static final double EPSILON = 0.0000001f;
	private static final float NS2S = 1.0f / 1000000000.0f;
	private long timestamp;
	private double gyroscopeRotationVelocity = 0.0;

	public GyroscopeSensorProviderLibGDX(SensorManager sensorManager, int rateGyroscope) {
		super(sensorManager);
		this.rateGyroscope = rateGyroscope;

		this.sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));

	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

			if (timestamp != 0) {
				// Event timestamps are nanoseconds; for example, readings 20,000,000 ns apart give
				// dT = 0.02 s.
				final float dT = (event.timestamp - timestamp) * NS2S;
				// Axis of the rotation sample, not normalized yet.
				float axisX = event.values[0];
				float axisY = event.values[1];
				float axisZ = event.values[2];

				gyroscopeRotationVelocity = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

				// Skipped near zero speed so the axis is never divided by almost nothing; the sine
				// below is then near zero anyway.
				if (gyroscopeRotationVelocity > EPSILON) {
					axisX /= gyroscopeRotationVelocity;
					axisY /= gyroscopeRotationVelocity;
					axisZ /= gyroscopeRotationVelocity;
				}

				// Half the angle turned during dT; for example, 2 rad/s over 0.02 s gives 0.02.
				double thetaOverTwo = gyroscopeRotationVelocity * dT / 2;
				double sinThetaOverTwo = Math.sin(thetaOverTwo);
				double cosThetaOverTwo = Math.cos(thetaOverTwo);
				// All four components are written under the lock, so a copy never mixes two
				// readings.
				synchronized (syncToken) {
					this.deltaQuaternion.x = (float) (sinThetaOverTwo * axisX);
					this.deltaQuaternion.y = (float) (sinThetaOverTwo * axisY);
					this.deltaQuaternion.z = (float) (sinThetaOverTwo * axisZ);
					this.deltaQuaternion.w = (float) -cosThetaOverTwo;
				}
			}
			timestamp = event.timestamp;
		}

	}

}
