// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

public abstract class BooleanProp extends BooleanPropDesc {
	public boolean isEnabled() {
		return getValue();
	}

	public boolean getBoolean() {
		return getValue();
	}
}
