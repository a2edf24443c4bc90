/*
 * Stores the chosen ref sort order as its constant name under one preference key, and falls back
 * to sorting by name when the value is missing or unknown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

enum RefSortOrder {
	BY_NAME, BY_NAME_NUMBERS_REVERSED, BY_DATE;

	private static final String KEY = "std.refs.sortOrder";

	@NotNull
	static RefSortOrder load(@NotNull Preferences preferences) {
		final String value = preferences.getString(KEY, BY_NAME.name());
		for (RefSortOrder order : values()) {
			if (order.name().equals(value)) {
				return order;
			}
		}
		return BY_NAME;
	}

	void save(@NotNull Preferences preferences) {
		preferences.putString(KEY, name());
	}
}
