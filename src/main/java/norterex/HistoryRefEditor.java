/*
 * Offers an action in the history, refs, stashes and reflog views that turns the selected ref
 * container's name into a message. canApply requires both a container and a name; applyAction runs
 * the name through AbstractCommitSquasher.ensureUsePrefix, strips space, tab, CR and LF
 * characters, passes the result to the listener with the current state and refreshes the action
 * group.
 */
package norterex;

import static norterex.AssertUtil.notNull;

import org.jetbrains.annotations.NotNull;

public final class HistoryRefEditor extends ActionBase {

	private final CommitEventListener listener;

	public HistoryRefEditor(@NotNull CommitEventListener listener, @NotNull ActionHost actionHost) {
		super(actionHost, RepositoryView.history, RepositoryView.refs, RepositoryView.stashes, RepositoryView.reflog);
		this.listener = listener;
	}

	@Override
	protected boolean canApply(@NotNull RepositoryViewState state, @NotNull ActionContext context) {
		RefContainer selectedReference = state.getSelection().getContainer();
		return (selectedReference != null) && (selectedReference.getName() != null);
	}

	@Override
	protected void applyAction(@NotNull RepositoryViewState state, @NotNull ActionContext context) {
		RefContainer selection = notNull(state.getSelection().getContainer());
		String branchName = notNull(selection.getName());
		String message = AbstractCommitSquasher.ensureUsePrefix(branchName);
		message = StringUtil.strip(message, " \t\r\n", false, true);

		listener.onMessageChanged(state.getState(), message);

		context.getActionGroup().refresh();
	}

}
