package com.alderel.um.dao;

import android.content.Context;

/**
 * Looks up the id of one of the app's own resources by its type and name, so the face check
 * screens need no R class of their own.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when this package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
