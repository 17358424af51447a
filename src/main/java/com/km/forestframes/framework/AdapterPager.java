package com.km.forestframes.framework;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.km.forestframes.CustomPager;

import java.util.List;

/**
 * One CustomPager page per frame, in list order.
 */
public class AdapterPager extends PagerAdapter {
	private Context mContext;
	private List<FrameInfo> mFrames;

	public AdapterPager(Context context, List<FrameInfo> frames) {
		mContext = context;
		mFrames = frames;
	}

	@Override
	public int getCount() {
		return mFrames.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CustomPager page = new CustomPager(mContext);
		// Set before the page is laid out, since CustomPager decodes it on its first size change.
		page.setImageResource(mFrames.get(position).getFrameResourceId());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
