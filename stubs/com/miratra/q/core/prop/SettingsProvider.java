// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

public abstract class SettingsProvider extends QProp {
	public int getValue() {
		final QPropDescI desc = desc(QPropDescI.class);
		final String value = readValue();
		if (value == null) {
			return desc.def();
		}
		try {
			return Math.max(desc.min(), Math.min(desc.max(), Integer.parseInt(value.trim())));
		} catch (NumberFormatException e) {
			return desc.def();
		}
	}

	public int getInt() {
		return getValue();
	}

	public int getIntValue() {
		return getValue();
	}
}
