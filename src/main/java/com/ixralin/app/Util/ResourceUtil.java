/*
 * Looks up resource ids by name in the app's own package, for layouts, views and drawables.
 */
package com.ixralin.app.Util;

import android.content.Context;

/**
 * 按名称取应用包内的资源 ID
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
	 * for 0 before using the id.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
