// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE})
public @interface QPropDescB {
	String key();

	String[] alternates() default {};

	boolean def();

	boolean needsRestart() default true;

	boolean experimental() default false;

	boolean deprecated() default false;

	String desc();
}
