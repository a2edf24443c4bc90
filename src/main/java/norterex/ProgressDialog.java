package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which step of integrating the trunk has been done and what to do next; its check box turns these notices off.
 */
final class ProgressDialog extends ConfirmDialog {
	@NotNull
	private final Consumer<Boolean> doNotShowListener;

	ProgressDialog(@NotNull String key, @NotNull String message, @NotNull String details, @NotNull IntegrateContext context,
	               @NotNull UiContext uiContext, @NotNull Consumer<Boolean> doNotShowListener) {
		super(key, "Integrate Trunk", message, details, "OK", true, uiContext);
		this.doNotShowListener = doNotShowListener;
		addCheckBox("Do not show again", false);
	}

	@Override
	public int show(@NotNull Gravity gravity) {
		final int code = open(gravity);
		doNotShowListener.accept(isChecked());
		return code;
	}
}
