/*
 * Builds the analytics tracker on first request and returns that same one afterwards.
 */
package com.km.forestframes;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics tracker.
 */
public class ApplicationController extends Application {

	private Tracker mTracker;

	/**
	 * Synchronized so racing first calls still create only one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
