/*
 * Decodes local image files on a new thread each call, scaled down toward a target size, and posts
 * the bitmap back to the main thread. Callers tag the ImageView with the path beforehand, since a
 * result is applied only while the tag still matches.
 */
package com.bribetor.components.multiPic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 本地图片异步加载：按屏幕尺寸缩小解码，mode 1 为缩略图（屏宽的三分之一）
 */
public class SDCardImageLoader {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mScreenW;

	private int mScreenH;

	public SDCardImageLoader(int screenW, int screenH) {
		mScreenW = screenW;
		mScreenH = screenH;
	}

	public void loadImage(final int mode, final String path, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				// Mode 1 targets a square a third of the screen width; any other mode targets the
				// full screen size.
				final Bitmap bitmap = decode(path, mode == 1 ? mScreenW / 3 : mScreenW, mode == 1 ? mScreenW / 3 : mScreenH);
				mHandler.post(new Runnable() {
					public void run() {
						// 视图已被复用到别的图片时不再设置
						if (bitmap != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the power-of-two sample while the halved image still covers the target:
		// 4000x3000 toward 360x360 stops at sample 8 (500x375).
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
