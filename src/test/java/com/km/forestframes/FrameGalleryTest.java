/*
 * Starts FrameSelectionScreen fresh before each test and drives it by clicking views found through
 * their visible text. The tests cover the pager and its wrap-around buttons, the intent Done sends
 * for several frames, the cross-promotion link and the event it logs. Two static helpers are
 * checked too: loadFrames builds frame data from its tables, and FIT scaling fits a bitmap into a
 * box without changing its shape.
 */
package com.km.forestframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.km.forestframes.framework.FrameInfo;
import com.km.forestframes.framework.FramesAndCordinateManager;
import com.km.forestframes.utils.ScalingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The first screen: browsing the frames, choosing one, cross-promotion. */
@RunWith(RobolectricTestRunner.class)
public class FrameGalleryTest {

	private FrameSelectionScreen screen;
	private ViewPager pager;

	@Before
	public void start() {
		screen = Robolectric.buildActivity(FrameSelectionScreen.class).setup().get();
		Editors.idle();
		pager = (ViewPager) screen.findViewById(R.id.pager);
	}

	/**
	 * findViewsWithText matches views whose text contains the words, ignoring case, and the first
	 * match is clicked; none found makes get(0) throw.
	 */
	private void click(String words) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Editors.idle();
	}

	@Test
	public void pagerShowsFrameZeroInItsBorderAndBrowsingWraps() {
		Bitmap shown = Editors.render(pager);
		assertEquals(Color.parseColor("#1B5E20"), shown.getPixel(pager.getWidth() / 2, pager.getHeight() / 2));
		assertEquals(12, pager.getAdapter().getCount());

		// Previous on item 0 wraps round to the last of the twelve, and Next on the last wraps
		// back to 0.
		click("Previous");
		assertEquals(11, pager.getCurrentItem());
		click("Next");
		assertEquals(0, pager.getCurrentItem());
		click("Next");
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void doneOpensTheEditorThatFitsTheFrame() {
		// Each pair is a frame index and the editor it must open: 0 for EditScreen, 1 for
		// EditLandscapeScreen.
		int[][] choices = {{0, 0}, {4, 0}, {6, 0}, {5, 1}, {11, 1}};
		for (int[] choice : choices) {
			pager.setCurrentItem(choice[0], false);
			click("Done");
			// getNextStartedActivity takes the intent off the shadow's queue, so each loop sees
			// only the intent its own Done started.
			Intent started = shadowOf(screen).getNextStartedActivity();
			Class<?> editor = choice[1] == 0 ? EditScreen.class : EditLandscapeScreen.class;
			assertEquals(editor.getName(), started.getComponent().getClassName());
			assertEquals(choice[0], started.getIntExtra("frameindex", -1));
		}
	}

	@Test
	public void crossPromotionOpensTheStorePageAndSendsItsEvent() {
		click("App 2");
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The id must be followed by "&", so more query parameters come after the package name.
		assertTrue(started.getDataString().startsWith("market://details?id=com.km.waterfallframes&"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean sent = false;
		// ShadowLog keeps the log output, and one "Tracker" entry carrying both the category and
		// the action is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			sent |= item.msg.contains("category=CrossPromotion") && item.msg.contains("action=App2");
		}
		assertTrue(sent);
	}

	@Test
	public void loadFramesBuildsEachSlotRectFromItsCentreAndRadii() {
		List<FrameInfo> frames = FramesAndCordinateManager.loadFrames(screen);
		assertEquals(12, frames.size());
		FrameInfo landscape = frames.get(1);
		assertEquals(R.drawable.forest1, landscape.getFrameResourceId());
		assertEquals(800, landscape.getBaseWidth());
		assertEquals(450, landscape.getBaseHeight());
		// {650, 130, 90, 20}: a square of half-side 110 around (650, 130).
		assertEquals(new Rect(540, 20, 760, 240), landscape.getRects().get(0));
		// The slot's centre x, R and rX are kept as given, apart from the rect built from them.
		assertEquals(650, landscape.getListRRX().get(0).getcX());
		assertEquals(90, landscape.getListRRX().get(0).getR());
		assertEquals(20, landscape.getListRRX().get(0).getrX());
	}

	@Test
	public void fitScalingKeepsTheAspectRatioInsideTheBox() {
		// 400x300 into a 200x200 box scales by 0.5, the smaller of 200/400 and 200/300, giving
		// 200x150; 100x400 scales by 0.5 too, giving 50x200.
		Bitmap wide = ScalingUtilities.createScaledBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888),
				200, 200, ScalingUtilities.ScalingLogic.FIT);
		assertEquals(200, wide.getWidth());
		assertEquals(150, wide.getHeight());
		Bitmap tall = ScalingUtilities.createScaledBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888),
				200, 200, ScalingUtilities.ScalingLogic.FIT);
		assertEquals(50, tall.getWidth());
		assertEquals(200, tall.getHeight());
	}
}
