// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

public abstract class BooleanProperty extends BooleanProp {
	public boolean get() {
		return getValue();
	}

	public boolean value() {
		return getValue();
	}
}
