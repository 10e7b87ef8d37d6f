/*
 * Stand-in in stubs/ for xUtils 2 (com.lidroid.xutils), which no registry serves.
 * inject(Activity) does the real work by reflection: each @ViewInject field of the activity's
 * class gets findViewById(id); each @OnClick method becomes the OnClickListener of its views.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(activity, activity.findViewById(inject.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                // If the id is not in the layout, findViewById gives null and this line throws
                // NullPointerException. xUtils 2 skips a view it cannot find.
                activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(activity, v);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                });
            }
        }
    }
}
