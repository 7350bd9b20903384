package com.tortatix.easdk_base.res;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the SDK's code needs no R class. Settings such as
 * base_url and game_id are string resources read here. An unknown name gives 0 for an id and ""
 * for a string. Several names of one lookup are kept, as the callers use them.
 */
public class Prefs {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static String getStringRes(Context context, String name) {
        return getString(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayoutRes(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdRes(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getResId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getColorRes(Context context, String name) {
        return getColorId(context, name);
    }

    public static int getColor(Context context, String name) {
        return getColorId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
