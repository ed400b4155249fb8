/*
 * A ViewPager with only the two standard constructors, so it can be built in code or from a
 * layout; otherwise it behaves as the plain pager.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the store's pages and of the banner gallery.
 */
public class ScrollerViewPager extends ViewPager {

	public ScrollerViewPager(Context context) {
		super(context);
	}

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
