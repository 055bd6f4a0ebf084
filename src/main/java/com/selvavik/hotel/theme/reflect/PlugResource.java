/*
 * Turns resource names into ids by asking the given Resources for that name and type within the
 * stored package. It then either returns the id or loads the color, color list or drawable for it.
 * The getters differ only in the type string they pass.
 */
package com.selvavik.hotel.theme.reflect;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 主题资源包: looks resources of a theme package up by name (see ResourceBundle for the
 * Resources of a package file). Ids are those of the theme package.
 */
public class PlugResource {

	private Resources mResources;
	private String mPackageName;

	public PlugResource(Resources resources, String packageName) {
		mResources = resources;
		mPackageName = packageName;
	}

	private int getId(String name, String type) {
		// getIdentifier returns 0 when no such name exists. The id getters hand that 0 back, while
		// the loading getters pass it on to Resources, which throws Resources.NotFoundException.
		return mResources.getIdentifier(name, type, mPackageName);
	}

	public int getResApkColor(String name) {
		return mResources.getColor(getId(name, "color"));
	}

	public ColorStateList getResApkColorStateList(String name) {
		return mResources.getColorStateList(getId(name, "color"));
	}

	public int getResApkStringId(String name) {
		return getId(name, "string");
	}

	public Drawable getResApkDrawable(String name) {
		return mResources.getDrawable(getId(name, "drawable"));
	}

	public int getResApkDimensId(String name) {
		return getId(name, "dimen");
	}

	public int getResApkAnimId(String name) {
		return getId(name, "anim");
	}

	public int getResApkLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getResApkWidgetViewID(String name) {
		return getId(name, "id");
	}

	public int getResApkStyle(String name) {
		return getId(name, "style");
	}

	public int getResApkStyleable(String name) {
		return getId(name, "styleable");
	}
}
