package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter of table rows that matches the text a subclass shows for each row with a predicate it makes.
 */
abstract class PatternFilterBase extends FilterBase<Object> {
	protected PatternFilterBase(boolean regex) {
		super(regex);
	}

	@NotNull
	public abstract Predicate createPredicate(@NotNull String pattern);

	@Nullable
	protected abstract String getText(@NotNull Object element);

	@Override
	@NotNull
	public Predicate createFilter(@NotNull String pattern) {
		return createPredicate(pattern);
	}

	@Override
	protected String getLabel(@NotNull Object item) {
		return getText(item);
	}
}
