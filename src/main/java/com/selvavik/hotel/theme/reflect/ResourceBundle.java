/*
 * Builds a Resources object over an APK file that is not installed, so its colors, drawables and
 * layouts can be looked up by callers.
 */
package com.selvavik.hotel.theme.reflect;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * 根据资源包路径创建对应的Resources，失败时返回null
 */
public class ResourceBundle {

	public static Resources getResources(Context context, String resSrc) {
		Resources superRes = null;
		try {
			// addAssetPath is not public API, so the AssetManager is created and filled through
			// reflection.
			AssetManager assetManager = AssetManager.class.newInstance();

			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, resSrc);
			superRes = context.getResources();
			// Reusing the app's display metrics and configuration makes density and locale
			// qualifiers pick the same variants as the app's own resources.
			superRes = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
			superRes = null;
		}
		return superRes;
	}
}
