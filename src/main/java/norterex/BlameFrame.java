package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A window that shows the blame of one file.
 */
public interface BlameFrame extends ContentFrame {
	@NotNull
	UiContext getUiContext();

	/** The file whose blame is shown. */
	@NotNull
	NodeHandle getItem();

	/** Scrolls to and selects the line (0-based, as the start option's line less one). */
	void setLine(int lineNumber);

	void setVisible(boolean visible);

	/** Brings the window to the front. */
	void activate();
}
