package com.bribetor.util;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageHelper {

	// 缩放到 maxWidth 宽，再从 (x, y) 起截取宽 maxWidth - x、高不超过宽一半的横幅
	public static Bitmap cutBitmap(Bitmap src, int x, int y, int maxWidth) {
		Bitmap scaled = Bitmap.createScaledBitmap(src, maxWidth, src.getHeight() * maxWidth / src.getWidth(), true);
		return Bitmap.createBitmap(scaled, x, y, maxWidth - x, Math.min(scaled.getHeight() - y, maxWidth / 2));
	}
}
