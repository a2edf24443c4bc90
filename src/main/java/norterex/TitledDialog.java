package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a window title of its own, a remembered size and room for extra buttons beside OK and Cancel.
 */
abstract class TitledDialog extends SubmoduleDialog {
	protected TitledDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @Nullable Image icon, @NotNull UiContext uiContext) {
		super(style, key, title, message, icon, uiContext);
	}

	protected void setNorteRexTitle(@NotNull String title) {
		setCaption(title);
	}

	protected void initBounds(@NotNull String key, int width, int height, @NotNull WindowPlacement placement) {
		restoreBounds(key, width, placement);
	}

	@NotNull
	protected SubmoduleDialog getDialogContext() {
		return this;
	}

	/** Shows the dialog; the task runs when it was confirmed. */
	public void addExtraActions(@NotNull BackgroundTask onOk) {
		showAndRun(onOk);
	}

	@Override
	protected void configure(@NotNull ButtonBar bar) {
		super.configure(bar);
		addExtraActions(bar);
	}

	/** Adds buttons beside OK and Cancel; none by default. */
	protected void addExtraActions(@NotNull ButtonBar buttonBar) {
	}

	@Override
	protected void applyChanges() {
		saveResults();
	}

	/** Takes over the input when the dialog closes with OK; nothing to take by default. */
	protected void saveResults() {
	}
}
