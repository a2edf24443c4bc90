/*
 * Filters the rows of an interactive rebase by their commit message. The text of each element is
 * its RebaseRow's message, which is matched against a predicate that PatternFactory.DEFAULT builds
 * from the pattern.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageFilter extends PatternFilterBase {
	CommitMessageFilter(RebaseInteractivePage owner, boolean autoMatch) {
		super(autoMatch);
	}

	@Override
	@NotNull
	public Predicate createPredicate(@NotNull String pattern) {
		Predicate result;
		if (pattern == null) {
			CommitMessageFilter.nullArgument(0);
		}
		if ((result = PatternFactory.DEFAULT.createPattern(pattern)) == null) {
			CommitMessageFilter.nullArgument(1);
		}
		return result;
	}

	@Nullable
	protected String getMessage(@NotNull RebaseRow element) {
		if (element == null) {
			CommitMessageFilter.nullArgument(2);
		}
		return element.getMessage();
	}

	@Override
	@Nullable
	protected String getText(@NotNull Object elm) {
		// Casts the element, so the filter only accepts RebaseRow elements; any other type throws
		// ClassCastException.
		return this.getMessage((RebaseRow) elm);
	}

	/**
	 * Never returns. Code 1, a null result, throws IllegalStateException; any other code, a null
	 * argument, throws IllegalArgumentException.
	 */
	private static void nullArgument(int n) {
		String format;
		switch (n) {
			case 1: {
				format = "@NotNull method must not return null";
				break;
			}
			default: {
				format = "Argument %s for @NotNull parameter must not be null";
			}
		}
		int n2;
		switch (n) {
			case 1: {
				n2 = 0;
				break;
			}
			default: {
				n2 = 1;
			}
		}
		Object[] arrobject = new Object[n2];
		switch (n) {
			case 1: {
				break;
			}
			default: {
				arrobject[0] = "0";
			}
		}
		String string = String.format(format, arrobject);
		RuntimeException exception;
		switch (n) {
			case 1: {
				exception = new IllegalStateException(string);
				break;
			}
			default: {
				exception = new IllegalArgumentException(string);
			}
		}
		throw exception;
	}
}
