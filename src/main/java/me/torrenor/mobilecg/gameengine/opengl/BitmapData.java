/*
 * Pairs a name, either a file path or a resource tag, with a bitmap. Resource bitmaps are decoded
 * at once. File bitmaps start as null, and getBitmap fills them on first use, first from the
 * shared memory cache and otherwise by decoding the file and caching the result.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import me.torrenor.mobilecg.net.image.ImageMemoryCache;
import me.torrenor.mobilecg.util.Utils;

public class BitmapData {
	private String name;
	private Bitmap bitmap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBitmap() {
		if (bitmap != null) {
			return bitmap;
		}

		// The name is the cache key, so every BitmapData built for the same path shares one cached
		// bitmap.
		bitmap = (Bitmap) ImageMemoryCache.getCache().get(name);
		if (bitmap != null) {
			return bitmap;
		}

		// 加载
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution, without downscaling.
		options.inSampleSize = 1;
		// Any Throwable, including an out-of-memory error, is only logged, and the bitmap is
		// returned as it stands.
		try {
			bitmap = BitmapFactory.decodeFile(name, options);
			ImageMemoryCache.put(name,bitmap);
		} catch (Throwable e) {
			Utils.debug("BitmapData getImageError "+e.getMessage());
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public BitmapData(String name, Bitmap bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}

	public static BitmapData decodeFromResource(Resources res, int resId) {		
		// Decoded immediately rather than lazily; the name is RES: followed by the resource id.
		return new BitmapData("RES:" + resId, BitmapFactory.decodeResource(res, resId));
	}

	public static BitmapData decodeFromFile(String fileName) {
		// A missing file is only logged; the object is still returned, and the load is attempted
		// later in getBitmap.
		if (!new File(fileName).exists()) {
			Utils.debug("decodeFromFile " + fileName);
		}
		return new BitmapData(fileName, null);
	}

	public static BitmapData[] decodeFromFiles(String dir, String[] names) {
		// A null names array gives null, not an empty array.
		if (names == null) {
			return null;
		}

		BitmapData[] ret = new BitmapData[names.length];
		for (int i = 0; i < names.length; i++) {
			ret[i] = decodeFromFile(new File(dir, names[i]).getAbsolutePath());
		}

		return ret;
	}
}
