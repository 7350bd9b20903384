/*
 * Fills fields marked with ViewMapping from a view hierarchy by reflection. For each annotated
 * field, it resolves the resource id from the annotation's name and type in the app package, finds
 * that view under the given root and assigns it. A field with no matching view keeps its value,
 * while any reflection failure becomes a RuntimeException.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;
import android.view.View;

import com.tortatix.easdk_base.annotaion.ViewMapping;

import java.lang.reflect.Field;

public class ViewInjector {


    /**
     * 注入布局
     *
     * @param target 目标有声明ViewMapping注解的对象
     * @param view   目标对象的布局
     */
    public static void inject(Object target, View view) {
        // Scans only fields declared directly on the target's runtime class, so superclass fields
        // are not injected.
        injectFields(target, view, target.getClass());
    }

    /**
     * 注入所有字段
     *
     * @param target 目标有声明ViewMapping注解的对象
     * @param view   目标对象的布局
     * @param clazz  当前目标的class
     */
    private static void injectFields(Object target, View view, Class<?> clazz) {
        final Context context = view.getContext();
        final Field[] fields = clazz.getDeclaredFields();
        ViewMapping viewMapping;
        String idStr;
        String type;// 类型
        for (final Field field : fields) {
            // 得到注解者
            viewMapping = field.getAnnotation(ViewMapping.class);
            /***********************************************************************************************************/
            if (viewMapping != null) {
                try {
                    idStr = viewMapping.str_ID();
                    type = viewMapping.type();
                    // 设置字段允许访问
                    field.setAccessible(true);
                    // 得到id
                    final int id = context.getResources().getIdentifier(idStr, type, context.getPackageName());
                    final View viewById = view.findViewById(id);
                    // Assigns the field only when a view is found; otherwise it keeps its current
                    // value.
                    if (viewById != null) {
                        // 给该字段赋值
                        field.set(target, viewById);
                    }
                } catch (Exception e) {
                    // Any failure, such as a view type that does not fit the field, is rethrown
                    // with the id name and without the original cause.
                    throw new RuntimeException(viewMapping.str_ID() + " map error!");
                }
                /***********************************************************************************************************/
            }
        }
    }

}
