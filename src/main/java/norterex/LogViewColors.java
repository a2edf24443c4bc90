package norterex;

import org.eclipse.swt.graphics.Color;

/**
 * The colors of the log window.
 */
final class LogViewColors {
	/** The background of the window's content. */
	static final Color BACKGROUND = ColorPalette.gray (250);

	private LogViewColors () {
	}
}
