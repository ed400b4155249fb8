/*
 * Mutable settings that FinalBitmap reads for one display. A null bitmap here falls back to
 * FinalBitmap's defaults. The animation type chooses between a fixed fade and the stored
 * Animation; when no animation is set, the image appears at once.
 */
package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * How one image is shown: the bitmaps while loading and on failure, and the animation when it arrives.
 */
public class BitmapDisplayConfig {
	/** Animation types: the configured animation, or a fade in. */
	public static final int ANIMATION_USER_DEFINED = 0;
	public static final int ANIMATION_FADE_IN = 1;

	private Animation animation;
	/**
	 * With the default user-defined type and no Animation set, a loaded image appears with no
	 * animation at all.
	 */
	private int animationType = ANIMATION_USER_DEFINED;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
