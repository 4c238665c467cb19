// Stand-in for afinal's FinalActivity view injection (net.tsz.afinal): fills @ViewInject fields and hooks their handlers.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(final Object source, View sourceView) {
		for (Class<?> c = source.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(source, view);
				} catch (Exception e) {
					throw new RuntimeException("cannot inject " + f, e);
				}
				if (inject.click().length() > 0) {
					final Method m = method(source, inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(m, source, v);
						}
					});
				}
				if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
					final Method m = method(source, inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(m, source, parent, v, position, id);
						}
					});
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}

	private static Method method(Object source, String name, Class<?>... types) {
		try {
			return source.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("no handler " + name + " in " + source.getClass(), e);
		}
	}

	private static void invoke(Method m, Object source, Object... args) {
		try {
			m.invoke(source, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
