/*
 * Loads images by URL into ImageViews through the shared async image manager: a placeholder is
 * shown first, then the loaded bitmap (cut to a circle if asked), or the failure image. A single
 * process-wide instance holds the default placeholders and a weak map from each view to the URL it
 * last asked for. Every result is checked against that map, so a late answer for an older URL is
 * dropped. A result can come back at once from LoadImage or later through its callback, and both
 * go through show().
 */
package com.evrotia.bookv4.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.evrotia.bookv4.imageloader.AbsAsyImageManager;
import com.evrotia.bookv4.imageloader.ImgQueueMap;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs in ImageViews through the app's image loader (imageloader.AbsAsyImageManager):
 * the loading image at once, the loaded one when it arrives, the failure image when it can't be had.
 */
public class FinalBitmap implements Displayer {
	/**
	 * Created lazily under the class lock by create(). Later calls return the same object whatever
	 * context they pass.
	 */
	private static FinalBitmap instance;

	private final Context context;
	/**
	 * Shared defaults: the configure methods change them for every display that uses them or falls
	 * back to them.
	 */
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	/** The URL each view waits for, so that a recycled view shows only its latest image. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived instance does
		// not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	public FinalBitmap configLoadingImage(int resId) {
		// Decodes on the calling thread. A resource that fails to decode leaves null, so there is
		// no placeholder.
		defaultConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		defaultConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		return this;
	}

	/**
	 * The short forms use the default or given config, no round crop, and autoClear on.
	 */
	public void display(ImageView imageView, String url) {
		display(imageView, url, defaultConfig, false, true);
	}

	public void display(ImageView imageView, String url, BitmapDisplayConfig config) {
		display(imageView, url, config, false, true);
	}

	/**
	 * The config built here has no animation and the user-defined type, so the image appears
	 * plainly. Null bitmaps fall back to the defaults.
	 */
	public void display(ImageView imageView, String url, Bitmap loadingBitmap, Bitmap loadfailBitmap,
			boolean autoClear) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(loadfailBitmap);
		display(imageView, url, config, false, autoClear);
	}

	/** Shows the image cut to a circle (avatars). */
	public void displayRound(ImageView imageView, String url, BitmapDisplayConfig config, boolean autoClear) {
		display(imageView, url, config, true, autoClear);
	}

	/**
	 * Passes the call to ImgQueueMap; the pending view-to-URL map is left as it is.
	 */
	public void clearMemeoryCache() {
		ImgQueueMap.GetInstance().Clear();
	}

	private void display(final ImageView imageView, final String url, BitmapDisplayConfig config,
			final boolean round, final boolean autoClear) {
		// Resolved first, so a null config means the defaults everywhere below.
		final BitmapDisplayConfig shown = config != null ? config : defaultConfig;
		if (imageView == null) {
			return;
		}
		// With no URL, the view's pending entry is removed so any late answer for an earlier URL
		// is dropped, and the failure image is shown at once.
		if (url == null || url.length() == 0) {
			pending.remove(imageView);
			loadFailDisplay(imageView, fallback(shown.getLoadfailBitmap(), defaultConfig.getLoadfailBitmap()), autoClear);
			return;
		}
		// The URL must be recorded before the loader is asked. Both an immediate return and a
		// quick callback are checked against this entry, and show() would drop them without it.
		pending.put(imageView, url);
		Bitmap loading = fallback(shown.getLoadingBitmap(), defaultConfig.getLoadingBitmap());
		if (loading != null) {
			// If neither config has a loading bitmap, the view keeps whatever it showed before. A
			// reused list row, for example, shows its old image until the new one arrives.
			imageView.setImageBitmap(loading);
		}
		// The callback passes the url captured here to show(), not the loader's imgUrl, so the
		// stale check always compares against the URL this view asked for.
		Bitmap cached = AbsAsyImageManager.GetInstance().LoadImage(url,
				new AbsAsyImageManager.AsyncImageLoadedCallBack() {
					@Override
					public void imageLoaded(Bitmap bm, String imgUrl) {
						show(imageView, url, bm, shown, round, autoClear);
					}

					@Override
					public boolean isRecycle() {
						return false;
					}
				});
		if (cached != null) {
			// With autoClear on, this show() removes the view's entry. Any later callback for the
			// same URL then finds no match and is ignored.
			show(imageView, url, cached, shown, round, autoClear);
		}
	}

	private void show(ImageView imageView, String url, Bitmap bm, BitmapDisplayConfig config, boolean round,
			boolean autoClear) {
		// Example: a view asks for A, then for B, and A's answer arrives; pending holds B, so A is
		// ignored. A cleared entry (null) also never matches.
		if (!url.equals(pending.get(imageView))) {
			return;
		}
		if (bm == null) {
			// A null bitmap from the loader counts as a failure. The image used is the config's
			// failure bitmap, else the default one.
			loadFailDisplay(imageView, fallback(config.getLoadfailBitmap(), defaultConfig.getLoadfailBitmap()), autoClear);
		} else {
			// The circle crop runs on every show() and makes a new bitmap each time.
			loadCompletedisplay(imageView, round ? toRound(bm) : bm, config, autoClear);
		}
	}

	@Override
	public void loadFailDisplay(ImageView imageView, Bitmap failBitmap, boolean autoClear) {
		// With no failure bitmap anywhere, the view keeps the loading image.
		if (failBitmap != null) {
			imageView.setImageBitmap(failBitmap);
		}
		// With autoClear off, the entry stays, so later results for the same URL are still shown.
		if (autoClear) {
			pending.remove(imageView);
		}
	}

	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config, boolean autoClear) {
		imageView.setImageBitmap(bitmap);
		// The fade type wins over any Animation stored on the config: alpha goes from 0.1 to 1
		// over 300 ms.
		if (config.getAnimationType() == BitmapDisplayConfig.ANIMATION_FADE_IN) {
			AlphaAnimation fade = new AlphaAnimation(0.1f, 1.0f);
			fade.setDuration(300);
			imageView.startAnimation(fade);
		} else if (config.getAnimation() != null) {
			imageView.startAnimation(config.getAnimation());
		}
		if (autoClear) {
			pending.remove(imageView);
		}
	}

	private static Bitmap fallback(Bitmap first, Bitmap second) {
		return first != null ? first : second;
	}

	private static Bitmap toRound(Bitmap source) {
		// The diameter is the shorter side. Example: 200×120 gives a 120×120 bitmap with a circle
		// of radius 60. The shader has no matrix, so the source's top-left 120×120 area is used,
		// not its centre.
		int size = Math.min(source.getWidth(), source.getHeight());
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
