// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

import org.jetbrains.annotations.NotNull;

public abstract class BooleanPropDesc extends QProp {
	public boolean getValue() {
		final String value = readValue();
		return value != null ? parse(value) : getDefault();
	}

	public boolean getDefault() {
		return desc(QPropDescB.class).def();
	}

	public boolean parse(@NotNull Object value) {
		return Boolean.parseBoolean(value.toString().trim());
	}
}
