// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

public abstract class QBooleanProperty extends BooleanProperty {
	// the caller's default replaces the declared one
	public boolean getValue(boolean def) {
		final String value = readValue();
		return value != null ? parse(value) : def;
	}
}
