/*
 * Shows a Toast for the given context and text; showShort fixes the duration to
 * Toast.LENGTH_SHORT.
 */
package com.garlator.credit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast的工具类
 */
public class T {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }
}
