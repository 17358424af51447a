/*
 * Shows the frames from FramesAndCordinateManager in a swipeable pager and opens an editor for the
 * chosen one. The done button passes the pager position under Constants.EXTRA_FRAME_INDEX,
 * choosing the editor class by position. The next and previous handlers step the pager and wrap
 * between 0 and 11, which matches the twelve frame resources. Three more handlers each log an
 * analytics event and a screen view, then open a store page for another package, with a referrer
 * that names this app.
 */
package com.km.forestframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.forestframes.bean.Constants;
import com.km.forestframes.framework.AdapterPager;
import com.km.forestframes.framework.FrameInfo;
import com.km.forestframes.framework.FramesAndCordinateManager;

import java.util.List;

import app.payload.ActivityHook;

public class FrameSelectionScreen extends Activity {

	private ViewPager mPager;
	private TextView buttonDone;
	private List<FrameInfo> list;
	private static final String TAG = "KM";
	long startAdTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHook.attach(this);
		setContentView(R.layout.activity_frame_selection);

		init();
		startAdTime = System.currentTimeMillis();
		AdMobManager.initialize(getApplication());

		// The cast assumes the application object is an ApplicationController. Any other
		// application class makes it throw ClassCastException.
		Tracker mTracker = ((ApplicationController) getApplication())
				.getTracker();

		mTracker.setScreenName("FrameSelectionScreen");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}

	private void init() {
		mPager = findViewById(R.id.pager);
		// Pager positions follow this list's order. The current item therefore equals the frame's
		// index in FramesAndCordinateManager.frames, and that index is what the editor receives.
		list = FramesAndCordinateManager.loadFrames(this);

		AdapterPager adapter = new AdapterPager(this, list);
		mPager.setAdapter(adapter);

		buttonDone = findViewById(R.id.txtView_done);

		buttonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent sIntent;
				int cindex = mPager.getCurrentItem();

				// portrait frames open the portrait editor
				if (cindex == 0 || cindex == 4 || cindex == 6) {
					 // Indices 0, 4 and 6 are exactly the rows whose BASE_IMAGE_SIZE is 450 by 800
					 // (taller than wide). A new tall frame needs its index added to this test.
					 sIntent = new Intent(FrameSelectionScreen.this,
					 EditScreen.class);
				} else {
					 sIntent = new Intent(FrameSelectionScreen.this,
					 EditLandscapeScreen.class);
				}

				sIntent.putExtra(Constants.EXTRA_FRAME_INDEX, cindex);
				startActivity(sIntent);
			}
		});
	}

	public void onNext(View view) {
		Log.v(TAG, "Child elements :" + mPager.getCurrentItem());

		// Wraps from the last page, 11, back to the first. The 11 is fixed here, so it has to
		// change with the number of frames.
		if (mPager.getCurrentItem() == 11) {
			mPager.setCurrentItem(0);
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}

	}

	public void onPrevious(View view) {
		Log.v(TAG, "Child elements :" + mPager.getCurrentItem());

		// Mirror of onNext: from page 0 it wraps to page 11.
		if (mPager.getCurrentItem() == 0) {
			mPager.setCurrentItem(11);
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	/**
	 * Records a CrossPromotion event labelled App1 and switches the tracker's screen name to
	 * CrossPromote, then sends a view hit before opening the store listing.
	 */
	public void onAd1(View v) {

		Tracker mTracker = ((ApplicationController) getApplication())
				.getTracker();

		mTracker.send(new HitBuilders.EventBuilder().setCategory("CrossPromotion")
				.setAction("App1").setLabel("App1").build());

		mTracker.setScreenName("CrossPromote");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		String pkg = "com.km.cutpaste.util";
		// The referrer is percent-encoded so it stays a single query parameter. It reads
		// utm_source=crosspromotion&utm_medium=startpage&utm_campaign= followed by this app's
		// package name.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + pkg + "&referrer=utm_source"
						+ "%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3D"
						+ getApplicationContext().getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Same flow as onAd1, with action and label App2 and a different target package.
	 */
	public void onAd2(View v) {

		Tracker mTracker = ((ApplicationController) getApplication())
				.getTracker();

		mTracker.send(new HitBuilders.EventBuilder().setCategory("CrossPromotion")
				.setAction("App2").setLabel("App2").build());

		mTracker.setScreenName("CrossPromote");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		String pkg = "com.km.waterfallframes";

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + pkg + "&referrer=utm_source"
						+ "%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3D"
						+ getApplicationContext().getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Same flow as onAd1, with action and label App3 and a different target package.
	 */
	public void onAd3(View v) {

		Tracker mTracker = ((ApplicationController) getApplication())
				.getTracker();

		mTracker.send(new HitBuilders.EventBuilder().setCategory("CrossPromotion")
				.setAction("App3").setLabel("App3").build());

		mTracker.setScreenName("CrossPromote");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		String pkg = "com.km.photo.mixer";

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + pkg + "&referrer=utm_source"
						+ "%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3D"
						+ getApplicationContext().getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
