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
	protected boolean canApply(@NotNull RepositoryViewState context2, @NotNull ActionContext context) {
		RefContainer selectedReference = context2.getSelection().getContainer();
		return (selectedReference != null) && (selectedReference.getName() != null);
	}

	@Override
	protected void applyAction(@NotNull RepositoryViewState context2, @NotNull ActionContext context) {
		RefContainer selection = notNull(context2.getSelection().getContainer());
		String branchName = notNull(selection.getName());
		String message = AbstractCommitSquasher.ensureUsePrefix(branchName);
		message = StringUtil.strip(message, " \t\r\n", false, true);

		listener.onMessageChanged(context2.getState(), message);

		context.getActionGroup().refresh();
	}

}
