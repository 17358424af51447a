// Stand-in for the outside ad service: no ad network is reached. It is ready once initialized
// for an application, and show() only logs.
package com.dexati.adclient;

import android.app.Application;
import android.util.Log;

public class AdMobManager {

	private static Application initialized;

	public static void initialize(Application application) {
		initialized = application;
	}

	public static boolean isReady(Application application) {
		return initialized != null && initialized == application;
	}

	public static void show() {
		Log.i("AdMobManager", "ad shown");
	}
}
