/*
 * Shared base for commands that act on the current repository's tracked remote. The host calls
 * contextChanged, which enables the command only when a model, an action context and a tracked
 * remote all exist. execute checks these again and hands them, with the host's UI context, to the
 * subclass's addPullItems.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the toolbar actions that work on the tracked remote of the current repository: run, they hand the
 * repository and that remote to {@link #addPullItems}.
 */
public abstract class RemoteActionBase extends Command implements ContextListener {
	@NotNull
	protected final ActionHost host;

	protected RemoteActionBase(@NotNull ActionHost host) {
		this.host = host;
		host.addListener(this);
	}

	@NotNull
	protected UiContext getUiContext() {
		return host.getUiContext();
	}

	@Override
	public void contextChanged() {
		final ActionState state = host.getState();
		final Model model = state.context != null ? state.context.getModel() : null;
		setEnabled(model != null && state.actionContext != null && model.getRemoteInfo().getTrackedRemote(true) != null);
	}

	@Override
	protected void execute() {
		final ActionState state = host.getState();
		final RepositoryViewState context = state.context;
		final ActionContext actionContext = state.actionContext;
		if (context == null || actionContext == null) {
			return;
		}
		final Model model = context.getModel();
		// The tracked remote is looked up again because it may have gone since the last context
		// change; nothing runs if there is none.
		final RefStorage remote = model.getRemoteInfo().getTrackedRemote(true);
		if (remote != null) {
			addPullItems(model, remote, context, actionContext, getUiContext());
		}
	}

	protected abstract void addPullItems(@NotNull Model model, @NotNull RefStorage remote, @NotNull RepositoryViewState context,
										 @NotNull ActionContext actionContext, @NotNull UiContext uiContext);
}
