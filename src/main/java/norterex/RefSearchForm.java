/*
 * Search form for refs that turns the filter text into a string predicate and installs it on the
 * shared RefFilter.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefSearchForm extends SearchFormBase {
	final Preferences preferences;
	final RefFilter refSource;

	RefSearchForm(RefListPanel panel, FilterRoot filterRoot, ParentControl parent, FilterPopulator popularityInfo, Preferences preferences, RefFilter refSource) {
		super(filterRoot, parent, popularityInfo);

		this.preferences = preferences;
		this.refSource = refSource;
	}

	@Override
	protected void applyFilter(@Nullable String text, boolean regex, boolean flag, @NotNull ParentControl parent) {
		// The regex choice is saved on every apply, and the panel reads it back when it is built.
		preferences.setBoolean("std.refsForm.regEx", regex);

		final Predicate<String> predicate;
		// Null text yields a null predicate; otherwise regex mode compiles a pattern, and plain
		// mode uses the default pattern factory.
		if (text == null) {
			predicate = null;
		} else if (regex) {
			predicate = new RegexFactory(Boolean.TRUE).createPattern(text);
		} else {
			predicate = PatternFactory.DEFAULT.createPattern(text);
		}

		refSource.setFilter(predicate);
	}
}
