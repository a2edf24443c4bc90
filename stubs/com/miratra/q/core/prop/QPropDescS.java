// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE})
public @interface QPropDescS {
	String key();

	String[] alternates() default {};

	String def() default "";

	// comma-separated values offered in the preferences
	String suggestions() default "";

	String options() default "";

	boolean needsRestart() default true;

	boolean experimental() default false;

	String desc();
}
