/*
 * Singleton loader that returns a cached Drawable at once when caching is allowed, and otherwise
 * returns null and loads on a new background thread. That thread downloads to a local file when
 * caching is off or the file is missing. It then decodes the file, stores the result in the shared
 * map as a soft reference keyed by URL, and posts the callback to the main thread. The two public
 * entry points differ only in the directory and file name they pass to load.
 */
package com.bribetor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 异步加载网络图片：先查内存缓存，再查本地文件，最后下载并存成本地文件；
 * 加载完成后在主线程回调
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	/**
	 * Soft references let the system drop images under memory pressure, and a cleared reference
	 * counts as a miss. All access locks on the map itself.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl);
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 头像等图片，本地文件存于缓存目录；refresh 为真时不用已缓存的图片；type 为图片用途（1 头像，6 新闻图片）
	 */
	public Drawable loadDrawableLocaleFile(String imageUrl, View imageView, boolean refresh, ImageCallback callback, int type) {
		// The file name includes the type, so one URL used for two purposes gets two files; type 1
		// gives "img1_" followed by the URL's MD5.
		File file = new File(imageView.getContext().getCacheDir(), "img" + type + "_" + new MD5Utils().getMD5ofStr(imageUrl));
		// refresh is inverted here: true skips both the memory cache and any existing file.
		return load(imageUrl, imageView, callback, file, !refresh);
	}

	/**
	 * 单位标志、背景图，本地文件存于应用文件目录；useLocal 为假时重新下载
	 */
	public Drawable loadLocalDrawable(String imageUrl, View view, ImageCallback callback, boolean useLocal) {
		File file = new File(view.getContext().getFilesDir(), new MD5Utils().getMD5ofStr(imageUrl));
		return load(imageUrl, view, callback, file, useLocal);
	}

	private Drawable load(final String imageUrl, final View view, final ImageCallback callback, final File file,
			final boolean useCache) {
		if (useCache) {
			synchronized (imageCache) {
				SoftReference<Drawable> ref = imageCache.get(imageUrl);
				if (ref != null && ref.get() != null) {
					return ref.get();
				}
			}
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				// Locks on the interned path string, so threads loading the same file take turns
				// instead of writing it at the same time.
				synchronized (file.getAbsolutePath().intern()) {
				try {
					if (!useCache || !file.exists()) {
						InputStream is = new URL(imageUrl).openStream();
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(file);
							byte[] buff = new byte[1024];
							int len;
							while ((len = is.read(buff)) != -1) {
								out.write(buff, 0, len);
							}
						} finally {
							try {
								if (out != null) {
									out.close();
								}
							} finally {
								is.close();
							}
						}
					}
					drawable = Drawable.createFromPath(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					file.delete(); // 不保留下载失败的残缺文件
				}
				}
				// A failed load leaves the cache unchanged but still runs the callback, with a
				// null drawable.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				final Drawable result = drawable;
				if (callback != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(result, view, imageUrl);
						}
					});
				}
			}
		}.start();
		return null;
	}

	/**
	 * 计算图片解码的缩放倍数（2 的幂），使短边不小于 minSideLength、像素数不超过 maxNumOfPixels（-1 表示不限）
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: a 2000x1500 image with maxNumOfPixels 300000 and minSideLength 500 gives
		// lowerBound ceil(sqrt(10)) = 4 and upperBound min(4, 3) = 3; since 3 < 4, initialSize is
		// 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		// Up to 8, the size rounds up to a power of two, so 5 becomes 8; above 8 it rounds up to a
		// multiple of 8, so 13 becomes 16.
		if (initialSize <= 8) {
			int roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		return (initialSize + 7) / 8 * 8;
	}
}
