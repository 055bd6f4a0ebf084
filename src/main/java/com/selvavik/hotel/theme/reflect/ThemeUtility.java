/*
 * Resolves colors, drawables and resource ids either from an optional plug-in resource source or
 * from the app itself. Every lookup first asks getPlugResource. When that returns an object, the
 * string attribute name is looked up there. Otherwise the method falls back to the app's resources
 * or simply returns the given id, so callers pass both a resource name and the app's own id for
 * the same item.
 */
package com.selvavik.hotel.theme.reflect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class ThemeUtility {

	public static void setDrawableBounds(Drawable drawable) {
		if (drawable != null) {
			// Drawables obtained from Resources have no bounds, which setCompoundDrawables needs;
			// the intrinsic size is used, and it is -1 for drawables without one.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}

	/**
	 *
	 * @param resAttr
	 *            非实际颜色值，Color值索引
	 */
	public static int getColor(Context context, String resAttr, int srcId) {
		// Returns a resolved color value, unlike getString and the id lookups below, which return
		// ids the caller must still resolve.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkColor(resAttr);
		} else {
			return context.getResources().getColor(srcId);
		}
	}
	
	public static ColorStateList getColorStateList(Context context, String resAttr, int srcId) {
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkColorStateList(resAttr);
		} else {
			return context.getResources().getColorStateList(srcId);
		}
	}
	
	/**
	 * Always reads the app's own resources, ignoring any plug-in source.
	 */
	public static ColorStateList getColorStateList(Context context, int srcId){
		return context.getResources().getColorStateList(srcId);
	}

	/**
	 *
	 * @param resAttr
	 *            String类型的attr属性，非实际文字值，文字值索引
	 */
	public static int getString(String resAttr, int srcId) {
		// Returns a string resource id, not text; the fallback returns srcId unchanged.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkStringId(resAttr);
		} else {
			return srcId;
		}
	}

	/**
	 *
	 * @param resAttr
	 *            R.drawable.bg
	 * @param srcId
	 *            R.drawable.bg
	 */
	public static Drawable getDrawable(Context context, String resAttr, int srcId) {
		// Both branches set bounds before returning, so the drawable can be drawn directly.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			Drawable drawable = plugResource.getResApkDrawable(resAttr);
			ThemeUtility.setDrawableBounds(drawable);
			return drawable;
		} else {
			Drawable drawable = context.getResources().getDrawable(srcId);
			ThemeUtility.setDrawableBounds(drawable);
			return drawable;
		}
	}

	/**
	 *
	 * @param cacheDir
	 *            background
	 */
	public static Drawable getDrawableDir(String cacheDir, Drawable src) {
		// The fallback returns src as given, without setting bounds.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			Drawable drawable = plugResource.getResApkDrawable(cacheDir);
			return drawable;
		} else {
			return src;
		}
	}

	/**
	 *
	 * @param resAttr
	 *            String类型的内容，非尺寸值，尺寸值索引
	 */
	public static int getDimensionPixelSize(String resAttr, int srcId) {
		// Despite the name this yields a dimension id, never a pixel size; the fallback returns
		// srcId untouched.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkDimensId(resAttr);
		} else {

			return srcId;
		}
	}

	/**
	 *
	 * @param resAttr
	 *            动画名称
	 * @param srcId
	 *            动画id
	 */
	public static int getAnim(String resAttr, int srcId) {
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkAnimId(resAttr);
		} else {
			return srcId;
		}
	}

	/**
	 * 
	 * @param resAttr
	 *            R.layout中属性
	 * @param srcId
	 *            layout值
	 */
	public static int getLayout(String resAttr, int srcId) {
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkLayoutId(resAttr);
		} else {
			return srcId;
		}
	}

	/**
	 * 
	 * @param resAttr
	 *            R.id中属性
	 * @param srcId
	 *            view的id
	 */
	public static int getWidgetViewID(String resAttr, int srcId) {
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkWidgetViewID(resAttr);
		} else {
			return srcId;
		}
	}

	/**
	 * 
	 * @param resAtt
	 *            R.style属性值
	 * @param srcId
	 *            style
	 */
	public static int getStyle(String resAtt, int srcId) {
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkStyle(resAtt);
		} else {
			return srcId;
		}
	}

	/**
	 * 
	 * @param resAtt
	 *            R.styleable属性值
	 * @param styleable
	 *            className.R.styleable.RoundIcon
	 */
	public static int getStyleable(String resAtt, int styleable) {
		// Returns a single styleable value from the plug-in; getStyleableIntArray is the route to
		// a whole attribute array.
		PlugResource plugResource = getPlugResource();
		if (plugResource != null) {
			return plugResource.getResApkStyleable(resAtt);
		} else {
			return styleable;
		}
	}
	
	public static final int[] getStyleableIntArray(String className, String styleableFeildName) {
		try {
			// For className "com.example.app" and field "RoundIcon" this reads
			// com.example.app.R$styleable.RoundIcon. A missing class, no matching field, or a
			// field that is not an int[] all end in null.
			Class<?> forName = Class.forName(className + ".R$styleable");
			Field[] fields = forName.getFields();
			for (Field f : fields) {
				if (f.getName().equals(styleableFeildName)) {
					return (int[]) f.get(null);
				}
			}
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * The single source of plug-in resources for every lookup in this class; a null result selects
	 * the app-resource fallback everywhere.
	 */
	public static PlugResource getPlugResource() {
		return  null;
	}
}
