/*
 * Thin wrappers over Resources that resolve against the context's theme; the two-argument forms
 * need API level 23 or later.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resolves a resource id to its colour or drawable.
 */
public class ResUtil {

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }
}
