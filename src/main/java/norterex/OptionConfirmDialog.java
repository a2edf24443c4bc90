package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A confirmation with an option (a check box) that the confirmed operation takes into account.
 */
class OptionConfirmDialog extends ConfirmDialog {
	OptionConfirmDialog(@Nullable Object status, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                    @NotNull String optionLabel, boolean optionSelected, @NotNull String confirmLabel, @NotNull String cancelLabel,
	                    boolean confirmIsDefault, @NotNull UiContext uiContext) {
		super(status, key, title, message, details, confirmLabel, cancelLabel, confirmIsDefault, uiContext);
		// The check box is added after the superclass constructor has set up the confirmation, and
		// it starts checked when optionSelected is true.
		addCheckBox(optionLabel, optionSelected);
	}
}
