/*
 * Command that rejects or otherwise acts on a pull request, labelled by the provider. It first
 * runs the beforeReject hook, then opens a comment dialog. RejectCommentTask sends the action with
 * the entered comment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullRequestRejectCommand extends Command {
	final PullRequestSource source;
	final ServiceContext serviceContext;
	final ActionEnvironment environment;
	final RepositoryViewState actionContext;
	final AppServices services;
	final ActionFactory actionFactory;
	final Provider provider;
	@NotNull
	private final Runnable beforeReject;

	public PullRequestRejectCommand(@NotNull PullRequestSource source, @NotNull ServiceContext serviceContext, @NotNull ActionEnvironment environment, @NotNull RepositoryViewState actionContext, @NotNull AppServices services, @NotNull ActionFactory actionFactory, @NotNull Provider provider, @NotNull Runnable beforeReject) {
		this.source = source;
		this.serviceContext = serviceContext;
		this.environment = environment;
		this.actionContext = actionContext;
		this.services = services;
		this.actionFactory = actionFactory;
		this.provider = provider;
		this.beforeReject = beforeReject;

		// The provider's action label is translated, and the same untranslated label is also used
		// for the dialog's key, title and button.
		this.setText(Translations.get(this.provider.getActionLabel()));
		// Marked as changing, since the action alters the request on the hosting provider.
		this.setKind(ActionKind.changing);
	}

	@Override
	protected void execute() {
		this.beforeReject.run();

		UiContext context = this.environment.getUiContext();

		// The action label is part of the dialog key, so different actions get different keys;
		// title and description are the same text.
		final PullRequestCommentDialog dialog = new PullRequestCommentDialog(
				"sgProviderPullRequest" + this.provider.getActionLabel(),
				this.provider.getActionLabel() + " " + this.provider.getRequestTitle(),
				this.provider.getActionLabel() + " " + this.provider.getRequestTitle(),
				"Enter an optional comment which will be sent to the author of the " + this.provider.getRequestTerm() + ".",
				this.provider.getActionLabel(),
				this.services.getRepoStore().getView().getDialogParent(),
				"provider.pullRequestReject", context);
		// The task is given the dialog so that it can read the comment once the dialog is
		// confirmed.
		dialog.open(new RejectCommentTask(this, dialog, context));
	}
}
