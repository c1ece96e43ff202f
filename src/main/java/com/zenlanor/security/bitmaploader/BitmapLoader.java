/*
 * Turns installed apps' icons into bitmaps and caches them by package name in one process-wide
 * map, falling back to a default drawable when an icon cannot be loaded. All methods are
 * synchronized on the single instance.
 */
package com.zenlanor.security.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dolphin.phone.clean.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用图标的内存缓存：已安装应用用其图标，其他用默认图标
 */
public class BitmapLoader {

	private static BitmapLoader sInstance;

	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public static synchronized BitmapLoader getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapLoader();
		}
		return sInstance;
	}

	public synchronized Bitmap loadIcon(Context context, String pkgName) {
		Bitmap bitmap = mCache.get(pkgName);
		if (bitmap == null) {
			try {
				Drawable icon = context.getPackageManager().getApplicationIcon(pkgName);
				// Some drawables, such as colours, report an intrinsic size of -1, so each side is
				// clamped to at least 1 pixel; a 48 by 48 icon gives a 48 by 48 bitmap.
				bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()),
						Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				icon.draw(new Canvas(bitmap));
			} catch (Exception e) {
				// Reached for packages that are not installed. The fallback is cached too, so an
				// app installed later keeps the default icon until clearCacheBitmap.
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_recommend_default);
			}
			mCache.put(pkgName, bitmap);
		}
		return bitmap;
	}

	public synchronized void clearCacheBitmap() {
		mCache.clear();
	}
}
