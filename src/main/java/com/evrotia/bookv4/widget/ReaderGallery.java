/*
 * A Gallery that asks its direct parent, and a ViewPager set through setViewPager, not to
 * intercept touches, so horizontal swipes scroll the gallery and not the pager. setViewPager is
 * needed when the pager is not the direct parent.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A gallery (the banner, related books) that keeps its swipes from the pager it is set in.
 */
@SuppressWarnings("deprecation")
public class ReaderGallery extends Gallery {
	private ViewPager viewPager;

	public ReaderGallery(Context context) {
		super(context);
	}

	public ReaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs for every event checked here, so the request is made again for each new gesture.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(true);
		}
		// The gallery's own interception stays as Gallery does it.
		return super.onInterceptTouchEvent(ev);
	}
}
