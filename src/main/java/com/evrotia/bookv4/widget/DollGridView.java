/*
 * Measures with an AT_MOST height large enough for every row, so the grid takes its full content
 * height and can sit inside a scrolling page without scrolling itself.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不自己滚动的网格：量出全部行的高度，放在能滚动的页面里整个显示。
 */
public class DollGridView extends GridView {

	public DollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
