/*
 * Stand-in for the Baidu location SDK (not served; a device). start() reads the last known location of
 * Android's LocationManager (network, else GPS) and hands it to the listeners on the main thread:
 * type 161 with its coordinates, or 62 when there is none; a client stopped before then reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last == null) {
			last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		final BDLocation location = last == null
				? new BDLocation(BDLocation.TypeCriteriaException, 0, 0)
				: new BDLocation(BDLocation.TypeNetWorkLocation, last.getLatitude(), last.getLongitude());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
