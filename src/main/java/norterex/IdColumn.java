/*
 * Table column that shows each rebase row's hash as its text. getText casts the cell element to
 * RebaseRow and delegates to getId.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IdColumn extends ValueColumn {
	IdColumn(RebaseInteractivePage owner, String name) {
		super(name);
	}

	public String getId(@NotNull RebaseRow element) {
		if (element == null) {
			IdColumn.nullArgument(0);
		}
		return element.getHash();
	}

	@Override
	public String getText(@NotNull Object element) {
		return this.getId((RebaseRow) element);
	}

	/**
	 * Always throws IllegalArgumentException. The message names argument 0 whatever n is.
	 */
	private static void nullArgument(int n) {
		String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(string);
	}
}
