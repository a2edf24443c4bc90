/*
 * Refs-view command that opens a dialog on the selected remote's URLs. If the user confirms, it
 * queues a task that runs git remote set-url for each value that changed. The dialog's values are
 * read before the task is scheduled, and the task compares them with the remote's old push URL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the URLs of the remote selected in the branches view.
 */
public final class RemotePropertiesAction extends ActionBase {

    public RemotePropertiesAction(@NotNull ActionHost host) {
        super(host, RepositoryView.refs);
        setLabel("Properties...");
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        // Enabled only when the refs view has a remote selected, so execute can assert the remote
        // is non-null.
        return super.isEnabled(context, actionContext) && context.getRefs().getRemote() != null;
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        final RefStorage remote = Assertions.check(context.getRefs().getRemote());
        final Model model = context.getModel();
        final RemotePropertiesDialog dialog = new RemotePropertiesDialog(remote.getUrl(), remote.getPushUrl(), null, null, model.getDirectory(),
                actionContext.getEnvironment().getUiContext());
        if (dialog.open() != AbstractDialog.OK) {
            return;
        }
        // The value from getRemoteName is used as the new fetch URL by the set-url call below.
        final String url = dialog.getRemoteName();
        final String pushUrl = dialog.getPushUrl();
        actionContext.getEnvironment().run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                if (dialog.isUrlChanged()) {
                    GitOutput.lines(repository.getGitExecutable(), repository.getPath(), "remote", "set-url", remote.getName(), url);
                }
                // The push URL is rewritten only when the remote already has one and its formatted
                // old value differs; a remote without a push URL is left as it is.
                if (pushUrl != null && remote.getPushUrl() != null && !pushUrl.equals(remote.getPushUrl().format(true))) {
                    GitOutput.lines(repository.getGitExecutable(), repository.getPath(), "remote", "set-url", "--push", remote.getName(), pushUrl);
                }
                return null;
            }
        }, new TaskOptions("Remote Properties"));
    }
}
