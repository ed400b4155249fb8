/*
 * Loads bitmaps through three levels: the shared ImgQueueMap memory cache, files in the SD card
 * directory named by the MD5 of the image key, and an HTTP download. LoadFromNet chains the
 * levels, writes downloads back to SD, optionally caches the result in memory and posts the
 * callback through UIHandler. Subclasses decide how requests are queued and on which thread
 * LoadFromNet runs; GetInstance always returns an AsyFILOImageManager. init and
 * RequestManager.Init must both run before network loads, since each supplies a context used
 * there.
 */
package com.evrotia.bookv4.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class AbsAsyImageManager {
	private static AbsAsyImageManager instance = null;
	private static byte[] lock = new byte[0];
	/**
	 * Shared by every decode in this package: 32-bit color, with purgeable pixel memory that the
	 * system may reclaim.
	 */
	public static BitmapFactory.Options OPTS = new BitmapFactory.Options();

	static {
		OPTS.inPreferredConfig = Bitmap.Config.ARGB_8888;
		OPTS.inPurgeable = true;
		OPTS.inInputShareable = true;
	}

	protected Context mContext = null;

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	protected AbsAsyImageManager() {
		imgQueueMap = ImgQueueMap.GetInstance();
	}

	public static AbsAsyImageManager GetInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AsyFILOImageManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Bound to the Looper of the thread that constructs the manager, so the first GetInstance call
	 * decides where callbacks run.
	 */
	protected Handler UIHandler = new Handler();

	public Bitmap LoadImgFromMemery(String key) {
		return imgQueueMap.Get(key);
	}

	/**
	 * Returns the memory-cached bitmap at once, otherwise null with the result delivered later to
	 * callBack; the URL doubles as the cache key.
	 */
	public Bitmap LoadImage(String imgUrl, AsyncImageLoadedCallBack callBack) {
		return LoadImage(imgUrl, imgUrl, callBack, true, false);
	}

	public Bitmap LoadImage(String imgUrl, AsyncImageLoadedCallBack callBack,
			boolean isCache, boolean pushButtom) {
		return LoadImage(imgUrl, imgUrl, callBack, isCache, pushButtom);
	}

	public Bitmap LoadImage(String imgUrl, AsyncImageLoadedCallBack callBack,
			boolean pushButtom) {
		return LoadImage(imgUrl, imgUrl, callBack, true, pushButtom);
	}

	protected abstract Bitmap LoadImage(String imgUrl, String imgkey,
			AsyncImageLoadedCallBack callBack, boolean isCache,
			boolean pushButtom);

	public abstract void ClearRequest();

	protected class CallBackRunnable implements Runnable {
		private Bitmap bm = null;
		private AsyncImageLoadedCallBack callBack = null;
		private String imgUrl = null;

		CallBackRunnable(Bitmap img, AsyncImageLoadedCallBack callBack,
				String imgUrl) {
			bm = img;
			this.callBack = callBack;
			this.imgUrl = imgUrl;
		}

		@Override
		public void run() {
			callBack.imageLoaded(bm, imgUrl);
		}

	}

	protected ImgQueueMap imgQueueMap = null;
	protected String imgPath = AppConfig.SDPATH + "bookpic/";

	public interface AsyncImageLoadedCallBack extends IAsyncListenser {
		public void imageLoaded(Bitmap bm, String imgUrl);
	}

	public boolean isExistImgInSD(String imgkey) {
		boolean isExist = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String imgName = MD5.getInstance().encode(imgkey);
			File file = new File(imgPath + imgName);
			if (file.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * Returns null when storage is unmounted, the file is absent or decoding runs out of memory;
	 * when the directory is missing it is created and null is returned without checking for the
	 * file.
	 */
	public Bitmap LoadImgFromSD(String imgkey) {
		String imgName = MD5.getInstance().encode(imgkey);
		Bitmap result = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = new File(imgPath);
				if (!path.exists()) {
					path.mkdirs();
				} else {
					File file = new File(imgPath + imgName);
					if (file.exists()) {
						result = BitmapFactory.decodeFile(imgPath + imgName,
								OPTS);
					}
				}
			}
		} catch (OutOfMemoryError err) {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The asset path doubles as the memory-cache key, so a repeated call returns the cached bitmap
	 * without opening the asset; the parameter shadows the SD directory field.
	 */
	public Bitmap LoadImgFromAssets(String imgPath) {
		Bitmap result = LoadImgFromMemery(imgPath);
		if (result == null) {
			try {
				InputStream is = this.mContext.getResources().getAssets()
						.open(imgPath);
				result = BitmapFactory.decodeStream(is, null, OPTS);
				is.close();
				imgQueueMap.set(imgPath, result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null with no network, or on a non-wifi connection while AppContext.isShowImage is
	 * not 1.
	 */
	protected Bitmap LoadImgFromNetwork(String imgUrl, String imgKey) {
		Bitmap result = null;
		int netWorkType = NetHelper.getNetworkType(RequestManager.getInstance()
				.getContext());
		if (netWorkType != NetHelper.Connenction_null) {
			// Downloads only when image display is enabled (isShowImage == 1) or on wifi.
			if (AppContext.isShowImage == 1 || netWorkType == NetHelper.Connenction_wifi) {
				InputStream i = null;
				HttpURLConnection urlCon = null;
				try {
					urlCon = URLConnection(imgUrl);
					if (urlCon != null) {
						i = (InputStream) urlCon.getContent();
						// A key that differs from the URL means the body is a framed record: a
						// skipped int, a total length that must be positive, a skipped UTF string,
						// then a byte count and the image bytes.
						if (!imgUrl.equals(imgKey)) {// 封面图片黏连了
							DataInputStream dis = new DataInputStream(i);
							dis.readInt();
							int dataTotalLen = dis.readInt();
							if (dataTotalLen > 0) {
								dis.readUTF();
								int length = dis.readInt();
								if (length >= 0) {
									byte[] imgData = readBytes(dis, length);
									result = BitmapFactory.decodeByteArray(imgData,
											0, imgData.length, OPTS);
								}
							}
						} else {
							if (i != null) {
								result = BitmapFactory.decodeStream(i, null,
										OPTS);
							}
						}
					}
				} catch (OutOfMemoryError err) {
					System.gc();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (i != null) {
						try {
							i.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlCon != null) {
						urlCon.disconnect();
					}
				}
			}
		}
		return result;
	}

	/**
	 * A null bitmap or unmounted storage writes nothing; the quality value 50 has no effect
	 * because PNG is lossless.
	 */
	public void SaveImgToSD(String imgkey, Bitmap bm) {
		String imgName = MD5.getInstance().encode(imgkey);
		if (bm != null) {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = new File(imgPath);
					if (!path.exists()) {
						path.mkdirs();
					}
					File f = new File(imgPath + imgName);
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(f);
						try {
							bm.compress(Bitmap.CompressFormat.PNG, 50, fos);
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			} catch (OutOfMemoryError err) {
				System.gc(); // 内存不足时,启动内存回收
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public abstract Bitmap LoadImageFromBook(String imgUrl,
			AsyncImageLoadedCallBack callBack);

	/**
	 * Reads exactly length bytes in chunks of at most 8192, throwing EOFException if the stream
	 * ends early; for length 20000 with full reads the chunks are 8192, 8192 and 3616.
	 */
	private static byte[] readBytes(DataInputStream in, int length)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length,
				8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	// 联网请求
	private HttpURLConnection URLConnection(String url) throws Exception {
		// Returns null when NetHelper reports no network (-1, its only negative value); the
		// returned connection has 20-second connect and read timeouts.
		HttpURLConnection urlCon = null;
		URL u = new URL(url);
		int networkType = NetHelper.getNetworkType(mContext);
		if (networkType >= 0) {
			urlCon = (HttpURLConnection) u.openConnection();
		}
		if (urlCon != null) {
			urlCon.setConnectTimeout(20 * 1000);
			urlCon.setReadTimeout(20 * 1000);
		}
		return urlCon;
	}

	/**
	 * Checks isRecycle before each slower level so a cancelled request stops early; a found bitmap
	 * enters the memory cache only when isCache is true and the callback is still live.
	 */
	public void LoadFromNet(String imgUrl, String imgkey,
			AsyncImageLoadedCallBack callBack, boolean isCache) {
		Bitmap b = LoadImgFromMemery(imgkey);
		if (b == null) {
			if (callBack == null || !callBack.isRecycle()) {
				b = LoadImgFromSD(imgkey);
				if (b == null && imgUrl != null) {
					if (callBack == null || !callBack.isRecycle()) {
						b = LoadImgFromNetwork(imgUrl, imgkey);
						if (b != null) {
							SaveImgToSD(imgkey, b);
						}
					}
				}
			}
		}
		if (callBack != null && !callBack.isRecycle()) {
			if (isCache) {
				if (b != null) {
					imgQueueMap.set(imgkey, b);
				}
			}
			CallBackRunnable cbRunnable = new CallBackRunnable(b, callBack,
					imgkey);
			UIHandler.post(cbRunnable);
		} else {// 回收资源
			// Without a live callback the bitmap is recycled, unless it is the very object held in
			// the memory cache, whose later hits would otherwise return a recycled bitmap.
			if (b != null && imgQueueMap.Get(imgkey) != b) {
				b.recycle();
			}
		}
	}
}
