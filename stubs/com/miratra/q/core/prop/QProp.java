// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A low-level property: its subclass names key, default and limits with a QPropDesc annotation on its extends clause.
 * The values are system properties named by the application prefix and the key.
 */
public abstract class QProp {
	private static String prefix = "";

	private final Annotation desc;
	private final String key;
	private final String[] alternates;

	protected QProp() {
		desc = findDesc(getClass());
		if (desc instanceof QPropDescB b) {
			key = b.key();
			alternates = b.alternates();
		} else if (desc instanceof QPropDescI i) {
			key = i.key();
			alternates = i.alternates();
		} else if (desc instanceof QPropDescS s) {
			key = s.key();
			alternates = s.alternates();
		} else {
			throw new IllegalStateException(getClass().getName() + " has no property annotation");
		}
	}

	public static void setPrefix(@NotNull String prefix) {
		QProp.prefix = prefix.isEmpty() || prefix.endsWith(".") ? prefix : prefix + ".";
	}

	@NotNull
	public String getKey() {
		return key;
	}

	@Nullable
	protected final String readValue() {
		String value = System.getProperty(prefix + key);
		for (int i = 0; value == null && i < alternates.length; i++) {
			value = System.getProperty(prefix + alternates[i]);
		}
		return value;
	}

	@NotNull
	protected final <A extends Annotation> A desc(@NotNull Class<A> type) {
		if (!type.isInstance(desc)) {
			throw new IllegalStateException(getClass().getName() + " is not annotated with " + type.getSimpleName());
		}
		return type.cast(desc);
	}

	@Nullable
	private static Annotation findDesc(@NotNull Class<?> type) {
		for (Class<?> c = type; c != null && c != QProp.class; c = c.getSuperclass()) {
			final AnnotatedType superclass = c.getAnnotatedSuperclass();
			for (Class<? extends Annotation> kind : java.util.List.of(QPropDescB.class, QPropDescI.class, QPropDescS.class)) {
				Annotation annotation = superclass != null ? superclass.getAnnotation(kind) : null;
				if (annotation == null) {
					annotation = c.getAnnotation(kind);
				}
				if (annotation != null) {
					return annotation;
				}
			}
		}
		return null;
	}
}
