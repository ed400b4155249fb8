/*
 * Page-turning view that slides one page bitmap horizontally over another. setBitmaps supplies the
 * current and next pages. doTouchEvent either sets the slide offset directly during a drag or
 * starts a Scroller animation, and computeScroll then feeds the scroller's position into that same
 * offset on each frame. onDraw paints the stationary page, the moving page at the offset, and a
 * fading shadow along the moving page's right edge.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.evrotia.bookv4.R;

@SuppressLint("ViewConstructor")
public class PageWidget extends View {
	private String TAG = "PageWidget";

	private int mWidth;
	private int mHeight;

	private int shadowWidth;
	private int ANIM_DURATION = 400;
	private Scroller mScroller;

	/**
	 * Horizontal offset of the moving page: 0 means it fully covers the view, and -mWidth means it
	 * is entirely off to the left.
	 */
	private int mScrollDx = 0;

	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	private GradientDrawable mBackShadowDrawableRL;
	private boolean bAutoScrollAnimal = false;
	private boolean isNextFlag = false;
	
	public int mBeginAniX, mEndAniX;


	public PageWidget(Context context, int width, int height) {
		super(context);
		// Wide screens get a shorter full turn of 300 ms instead of 400 ms.
		if (width>=1080) {
			ANIM_DURATION=300;
		} else {
			ANIM_DURATION=400;
		}
		mWidth = width;
		mHeight = height;
		
		shadowWidth = (int) context.getResources().getDimension(R.dimen.dp_5);
		mScroller = new Scroller(getContext(), new LinearInterpolator());

		int[] mBackShadowColors = new int[] { Color.argb(100, 100, 100, 100),  
	                Color.argb(80, 100, 100, 100),  
	                Color.argb(40, 100, 100, 100),  
	                Color.argb(20, 100, 100, 100),  
	                Color.argb(0, 100, 100, 100)  
	                };

		mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
		        mBackShadowColors);
		mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/*
	 * touch
	 */
	public boolean doTouchEvent(boolean isNextPage, boolean autoScroll, int scrollDx) {
		isNextFlag = isNextPage;
		bAutoScrollAnimal = autoScroll;

		if (bAutoScrollAnimal) {
			startAnimation(isNextPage, scrollDx);
			invalidate();
		} else {

			// Dragging forward, the current page follows the finger to the left. Dragging
			// backward, the previous page starts off-screen at -mWidth and is pulled in: a width
			// of 1000 and a scrollDx of -300 give -700, so 300 px of it show.
			if (isNextPage)
				mScrollDx = 0 - scrollDx;
			else
				mScrollDx = -mWidth - scrollDx;

			invalidate();
		}
		return true;
	}

	public void setBitmaps(Bitmap curPage, Bitmap nextPage) {
		mCurPageBitmap = curPage;
		mNextPageBitmap = nextPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "PageScrollWidget onDraw");

		try {
			// With no second bitmap, only the current page is drawn and the shadow step is
			// skipped.
			if (null == mNextPageBitmap) {

				if (null != mCurPageBitmap) {
					Log.d("read", "mCurPageBitmap:null");

					canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				}
				return;
			}
			
			// Base
			if (isNextFlag)
				canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			else
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			
			
			// drag
			if (isNextFlag)
				canvas.drawBitmap(mCurPageBitmap, mScrollDx, 0, null);
			else
				canvas.drawBitmap(mNextPageBitmap, mScrollDx, 0, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Draw Shadow
		if (mWidth - Math.abs(mScrollDx) >= shadowWidth) {

			// The shadow is drawn only while at least shadowWidth pixels of the moving page remain
			// on screen, and it sits just past that page's right edge.
			GradientDrawable gradientDrawable = mBackShadowDrawableRL;
			gradientDrawable.setBounds(mScrollDx + mWidth, 0, mScrollDx + mWidth
				+ shadowWidth, mHeight);
			gradientDrawable.draw(canvas);
 		} 

		
	}

	public void abortAnimation() {
		if (!mScroller.isFinished())
			mScroller.abortAnimation();
	}

	public boolean getScrollerIsFinish() {
		return mScroller.isFinished();
	}

	// adjustScroll
	private void startAnimation(boolean isNextPage, int currentx) {
		mScrollDx = 0;

		if (isNextPage) {

			if (currentx < 0)
				currentx = 0;

			if (currentx == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth;
			} else {
				mBeginAniX = currentx;
				// startScroll takes a distance, not an end point, so a start of begin plus a
				// distance of mWidth minus begin always ends at mWidth.
				mEndAniX = mWidth - Math.abs(currentx);
			}

		} else {
			if (currentx > 0)
				currentx = 0;

			if (currentx == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth;
			} else {
				mBeginAniX = Math.abs(currentx);
				mEndAniX = mWidth - Math.abs(currentx);
			}
		}
		// Duration scales with the remaining distance: a width of 1000, a duration of 400 and a
		// start of 250 give round(0.75 * 400) = 300 ms.
		int anim_time = Math.round((1 - (float) mBeginAniX / (float) mWidth)
				* ANIM_DURATION);
		Log.d(TAG, "mBeginAniX:" + mBeginAniX + ",mEndAniX:" + mEndAniX );
		mScroller.startScroll(mBeginAniX, 0, mEndAniX, 0, anim_time);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			// Forward, the offset runs from minus the start toward -mWidth, sliding the page out;
			// backward, it runs toward 0, sliding the page in.
			if (isNextFlag)
				mScrollDx = 0 - mScroller.getCurrX();
			else
				mScrollDx = -mWidth + mScroller.getCurrX();

			postInvalidate();
		}
	}
}
