// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

import org.jetbrains.annotations.NotNull;

public abstract class StringProperty extends QProp {
	@NotNull
	public String getValue() {
		return getRawValue();
	}

	// the caller's default replaces the declared one
	@NotNull
	public String getValue(@NotNull String def) {
		final String value = readValue();
		return value != null ? value : def;
	}

	/** The value, being the label of one of the declared options. */
	@NotNull
	public String getLabel() {
		return getValue();
	}

	@NotNull
	public String getRawValue() {
		final String value = readValue();
		return value != null ? value : desc(QPropDescS.class).def();
	}
}
