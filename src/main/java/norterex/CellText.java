package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text a column writes into a cell of a table.
 */
final class CellText {
	@NotNull
	private String text = "";

	@NotNull
	public String getText() {
		return text;
	}

	public void setText(@NotNull String text) {
		this.text = text;
	}
}
