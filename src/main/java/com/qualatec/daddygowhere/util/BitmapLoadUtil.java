package com.qualatec.daddygowhere.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.IOException;

/**
 * 图片加载
 */
public class BitmapLoadUtil {

	/**
	 * Decodes the picture at path, sampled down so it is not much larger than reqWidth x
	 * reqHeight, with the given screen density. Returns null when the file is missing or not a
	 * picture. options may be null.
	 */
	public static Bitmap createFromFile(BitmapFactory.Options options, String path, int reqWidth, int reqHeight, int densityDpi) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm != null && densityDpi > 0) {
			bm.setDensity(densityDpi);
		}
		return bm;
	}

	/**
	 * Decodes only the rectangle rect of the picture at path and scales it by scale. A rectangle
	 * that reaches past the right or bottom edge is moved back inside the picture (and cut to it).
	 */
	public static Bitmap createFromFileRegion(String path, Rect rect, int densityDpi, float scale) throws IOException {
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
		try {
			Rect r = new Rect(rect);
			if (r.right > decoder.getWidth()) {
				r.offset(decoder.getWidth() - r.right, 0);
			}
			if (r.bottom > decoder.getHeight()) {
				r.offset(0, decoder.getHeight() - r.bottom);
			}
			if (!r.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
				return null;
			}
			Bitmap region = decoder.decodeRegion(r, new BitmapFactory.Options());
			if (region == null) {
				return null;
			}
			Bitmap result = region;
			if (scale != 1f) {
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				result = Bitmap.createBitmap(region, 0, 0, region.getWidth(), region.getHeight(), matrix, true);
				if (result != region) {
					region.recycle();
				}
			}
			if (densityDpi > 0) {
				result.setDensity(densityDpi);
			}
			return result;
		} finally {
			decoder.recycle();
		}
	}
}
