package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Shows a bean in a view tree: each public field and getter value goes to the view whose id has
 * the field's name (a getter getOrder_sn names "order_sn"). Getters come after fields, so a
 * getter wins over a field of the same name. A null value leaves its view as it is, so a second
 * bean shown under the same root fills in what the first left.
 */
public class Bean2View {

    /** A view that shows a bound value itself. */
    public interface CustomView {
        void show(Object value);
    }

    public static void show(Context context, Object bean, View root) {
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                show(context, f.getName(), f.get(bean), root);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        for (Method m : bean.getClass().getMethods()) {
            String n = m.getName();
            if (n.length() < 4 || !n.startsWith("get") || m.getParameterTypes().length != 0
                    || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class
                    || "getClass".equals(n)) continue;
            try {
                show(context, Character.toLowerCase(n.charAt(3)) + n.substring(4), m.invoke(bean), root);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void show(Context context, String name, Object value, View root) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id == 0 || value == null ? null : root.findViewById(id);
        if (view != null) showView(context, value, view);
    }

    /**
     * A CustomView gets the value as it is; an ImageView shows a drawable id or loads a URL or
     * file path; a check box or radio button is checked for true or a non-zero number; a TextView
     * gets the value's text.
     */
    public static void showView(Context context, Object value, View view) {
        if (view instanceof CustomView) {
            ((CustomView) view).show(value);
        } else if (view instanceof ImageView) {
            if (value instanceof Integer) {
                ((ImageView) view).setImageResource((Integer) value);
            } else {
                Glide.with(context).load(value).into((ImageView) view);
            }
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(Boolean.TRUE.equals(value)
                    || value instanceof Number && ((Number) value).intValue() != 0);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value == null ? "" : value.toString());
        }
    }
}
