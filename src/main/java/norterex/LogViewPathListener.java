/*
 * Worktree callbacks of the log window, built from it and its UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogViewPathListener extends WorktreeCallbacks {
	LogViewPathListener(@NotNull LogView view, @NotNull UiContext uiContext) {
		super(view, uiContext);
	}
}
