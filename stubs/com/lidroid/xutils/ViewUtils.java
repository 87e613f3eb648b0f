// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: @ViewInject / @OnClick injection for activities.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private ViewUtils() {}

    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                f.setAccessible(true);
                try {
                    f.set(activity, activity.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                Class<?>[] p = m.getParameterTypes();
                View v = oc != null && p.length == 1 && p[0].isAssignableFrom(View.class)
                        ? activity.findViewById(oc.value()) : null;
                if (v == null) continue;
                m.setAccessible(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            m.invoke(activity, view);
                        } catch (Exception e) {
                            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
                        }
                    }
                });
            }
        }
    }
}
