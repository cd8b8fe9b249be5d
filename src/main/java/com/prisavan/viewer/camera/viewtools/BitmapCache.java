/*
 * One shared map from resource id to a softly held bitmap; every method locks the instance.
 */
package com.prisavan.viewer.camera.viewtools;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Drawables decoded once and shared, held softly so memory pressure can take them back.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private final Map<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public synchronized Bitmap getBitmap(int resId, Context context) {
		SoftReference<Bitmap> ref = cache.get(resId);
		Bitmap bitmap = ref == null ? null : ref.get();
		// Also true once the collector has cleared the soft reference, so the resource is decoded
		// again and the entry replaced.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			cache.put(resId, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public synchronized void clearCache() {
		// Only drops the references; bitmaps already handed out stay usable.
		cache.clear();
	}
}
