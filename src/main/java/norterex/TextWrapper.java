package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextWrapper {
	private TextWrapper() {
	}

	/**
	 * Wraps the lines of the text at spaces: the first line at {@code firstWidth} characters, the others at {@code width}.
	 * A word longer than the width stays on its own line.
	 */
	@NotNull
	public static String wrap(@NotNull String text, int firstWidth, int width) {
		final StringBuilder result = new StringBuilder(text.length());
		final String[] lines = text.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0) {
				result.append('\n');
			}
			String line = lines[l];
			int column = l == 0 ? firstWidth : width;
			while (line.length() > column) {
				int space = line.lastIndexOf(' ', column);
				if (space <= 0) {
					space = line.indexOf(' ', column);
				}
				if (space <= 0) {
					break;
				}
				result.append(line, 0, space).append('\n');
				line = line.substring(space + 1);
				column = width;
			}
			result.append(line);
		}
		return result.toString();
	}
}
