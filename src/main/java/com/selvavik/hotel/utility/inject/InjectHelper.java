/*
 * Fills view fields of an object by reflection. Each field carries a ViewInject annotation with a
 * view id and a matching inject type. The views are looked up on a source object, which may be an
 * Activity, a support Fragment, a View or a Dialog. A field that is already non-null is left as it
 * is, and a missing view aborts with InjectException.
 */
package com.selvavik.hotel.utility.inject;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public final class InjectHelper {

	private static View findView(Object source, int id) {
		if (source instanceof Activity) {
			return ((Activity) source).findViewById(id);
		} else if (source instanceof android.support.v4.app.Fragment) {
			// The fragment must already have created its view; before that getView returns null
			// and this call throws.
			return ((Fragment) source).getView().findViewById(id);
		} else if (source instanceof View) {
			return ((View) source).findViewById(id);
		} else if (source instanceof android.app.Dialog) {
			return ((Dialog) source).findViewById(id);
		}
		// Any other source type yields null, which inject turns into an InjectException.
		return null;
	}

	public static void inject(Object context) {
		// The object supplies both the fields and the views, and only AUTO-typed annotations are
		// handled.
		inject(context, context, ViewInject.AUTO);
	}

	public static void inject(Object context, Object source, int injectType) {
		Class<?> cls = context.getClass();
		// getDeclaredFields covers only the concrete class, so annotated fields declared in
		// superclasses are skipped.
		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object obj = field.get(context);
				// Skipping non-null fields makes repeated calls harmless and keeps values set by
				// hand.
				if (obj != null)
					continue;
				ViewInject annotation = field.getAnnotation(ViewInject.class);
				if (annotation == null)
					continue;
				int resId = annotation.id();
				int _injectType = annotation.injectType();
				// A MANUAL field is filled only by a call that passes MANUAL with its own source.
				if (_injectType != injectType)
					continue;
				View view = findView(source, resId);
				if (view == null)
					throw new InjectException("field ':" + field.getName() + Integer.toHexString(resId) + "' not injected! Check your settings or layout xml id value!");
				field.set(context, view);
			} catch (IllegalAccessException e) {
				throw new InjectException(e);
			}
		}
	}
}
