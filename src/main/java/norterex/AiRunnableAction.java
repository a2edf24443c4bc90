/*
 * A command that runs its callback and then clears the editor's completion, so editor must be set
 * before the command runs. applyResult adds the given action and sets the command's text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiRunnableAction extends Command {

	@NotNull
	private final Runnable onRefresh;
	PromptController editor;

	public AiRunnableAction(@NotNull Runnable r) {
		super("AI");

		this.onRefresh = r;
	}

	@Override
	protected void performAction() {
		onRefresh.run();
		editor.setCompletion(null);
	}

	public void applyResult(@NotNull Action action, @Nullable String text) {
		add(action);
		setText(text);
	}
}
