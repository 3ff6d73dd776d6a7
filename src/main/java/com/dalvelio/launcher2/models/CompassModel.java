/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading in whole degrees
 * and publishes it to java.util.Observable observers. One shared instance registers for both
 * sensors in startCompass. Each event refreshes one of the two vectors, recomputes the azimuth
 * from the rotation matrix, turns it by 90 in landscape and brings it into 0–359. At most once per
 * 60 ms the reading joins a ten-entry history, and the most frequent value there pulls the
 * published angle a third of the way towards it along the shorter arc.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalvelio.launcher2.YellApplication;

import java.util.Observable;

public class CompassModel extends Observable implements SensorEventListener {
	private SensorManager sensorManager;
	/**
	 * Created once when the class is initialised, so sensorManager is set only if the application
	 * context already exists at that moment.
	 */
	private static final CompassModel instance = new CompassModel(); 

	/**
	 * The published, smoothed heading, kept in 0–359 and read through getAnglePhoneIsFacing.
	 */
	private int anglePhoneIsFacing;

	// averaging
	private int[] angleHistory = new int[10];
	private int modeAngle;

	/**
	 * Time of the last accepted sample, used to let at most one history update through every 60
	 * ms.
	 */
	private long lastModeTime;

	private float[] rotationMatrix = new float[16];
	private float[] inclinationMatrix = new float[16];

	/**
	 * Latest copies of each sensor's values; each event replaces one vector while the other keeps
	 * its last reading.
	 */
	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];

	private float[] orientation = new float[3];

	private double azimuthDegrees = 0f;

	private CompassModel() {
		if (YellApplication.getAppContext() != null) {
			sensorManager = (SensorManager)YellApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		}
	}

	public static synchronized CompassModel getInstance() {
		return instance;
	}

	public void startCompass() {
		// Both sensors report to this same listener, so stopCompass removes both with one call.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 2);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 2);
	}

	public void stopCompass() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not used
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt == null) {
			return;
		}

		switch (evt.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Copied so the stored vector does not share the event's array.
				gravity = evt.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = evt.values.clone();
				break;
			default:
				break;
		}

		boolean getRotationMatrix = false;
		if(gravity != null && geomagnetic != null) {
			getRotationMatrix = SensorManager.getRotationMatrix(rotationMatrix,
					inclinationMatrix, gravity, geomagnetic);

			if(getRotationMatrix){
				SensorManager.getOrientation(rotationMatrix, orientation);
				// getOrientation gives the azimuth in radians in -π..π, so this yields roughly
				// -180..180 degrees.
				azimuthDegrees = Math.toDegrees((double)orientation[0]);
			}
		}

		if(getRotationMatrix){
			try {
				int orientation = YellApplication.getAppContext().getResources().getConfiguration().orientation;
				boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
				// In landscape the heading is turned by 90 degrees; e.g. -120 becomes -30, which
				// the loop below lifts to 330.
				if (landscape)
					azimuthDegrees = azimuthDegrees + 90;

				if(azimuthDegrees > 359) {
					azimuthDegrees = azimuthDegrees - 360;
				}

				while(azimuthDegrees < 0) {
					azimuthDegrees = azimuthDegrees + 360;
				}

				long nowTime = System.currentTimeMillis();

				// Samples within 60 ms of the last accepted one are dropped, as are headings of
				// exactly 0.
				if (nowTime - lastModeTime > 60 && azimuthDegrees > 0) {

					// Shifts the history left, dropping the oldest entry and putting the new
					// heading, truncated to an int, at the end.
					for (int i = 1; i < angleHistory.length; i++) {
						angleHistory[i - 1] = angleHistory[i];
					}
					angleHistory[angleHistory.length - 1] = (int)azimuthDegrees;

					modeAngle = findMode(angleHistory);

					lastModeTime = System.currentTimeMillis();

					// Each step moves a third of the gap, so integer division leaves gaps under 3
					// unchanged.
					int diff = modeAngle - anglePhoneIsFacing;

					if (Math.abs(diff) <= 180) {
						anglePhoneIsFacing += (diff / 3); 
					} else if (modeAngle < 180 && anglePhoneIsFacing > 180) {
						int newDiff = ((360 - anglePhoneIsFacing) + modeAngle);
						anglePhoneIsFacing += (newDiff / 3);
					} else if (modeAngle > 180 && anglePhoneIsFacing < 180) {
						int newDiff = ((360 - modeAngle) + anglePhoneIsFacing);
						anglePhoneIsFacing -= (newDiff / 3);
					} else { anglePhoneIsFacing += (diff / 3); }

					// Wraps back into 0–359 after crossing north, e.g. 358 + 6 = 364 becomes 4.
					if (anglePhoneIsFacing >= 360) anglePhoneIsFacing = anglePhoneIsFacing - 360; 
					if (anglePhoneIsFacing < 0) anglePhoneIsFacing = anglePhoneIsFacing + 360; 

					// setChanged is needed or notifyObservers does nothing.
					setChanged();
					notifyObservers();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// returns the most frequent angle among the readings, to keep the compass movements smoothed-out
	protected int findMode(final int[] args) { 
		// One counter per whole degree, so every entry must lie in 0–359. The strict comparison
		// below sends ties to the lowest angle, e.g. five 0s and five 45s yield 0.
		final int[] angles = new int[360];
		for (int i = 0; i < args.length; i++) {
			angles[args[i]] += 1;
		}
		int mode = 0;
		int highestCount = 0;
		for (int i = 0; i < angles.length; i++) {
			if (angles[i] > highestCount) {
				mode = i;
				highestCount = angles[i];
			}
		}
		return mode;
	}

	public int getAnglePhoneIsFacing() {
		return anglePhoneIsFacing;
	}
}
