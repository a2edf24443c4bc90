package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a pull request for a branch on a hosting provider: finds the provider's configuration, collects the
 * repositories and branches the pull request may target in the background, then lets the subclass create it.
 *
 * @param <R> the repository on the provider
 * @param <I> what the provider tells about that repository
 */
abstract class AbstractPullRequestCreator<R, I> {
    @NotNull
    private final Provider provider;
    @NotNull
    private final Model model;
    @NotNull
    private final AppServices services;
    @NotNull
    private final ActionEnvironment env;

    protected AbstractPullRequestCreator(@NotNull Provider provider, @NotNull Model model, @NotNull AppServices services,
                                         @NotNull ActionEnvironment env) {
        this.provider = provider;
        this.model = model;
        this.services = services;
        this.env = env;
    }

    /** The configuration of the provider for the repository, null if it is not configured. */
    @Nullable
    protected abstract CredentialFactory getCredentialFactory(@NotNull ServiceContext context, @NotNull AppServices services);

    @NotNull
    protected abstract Set<PullRequestTarget> collectTargets(@NotNull AppServices services, @NotNull ServiceContext context, @NotNull R repo,
                                                             @NotNull UiContext uiContext) throws GitException, IOException;

    protected abstract void createPullRequest(@NotNull ServiceContext context, @NotNull Set<PullRequestTarget> targets, @NotNull Branch ref,
                                              @NotNull R repo, @NotNull I remoteInfo, @Nullable String defaultTitle,
                                              @NotNull UiContext uiContext, IsolatedRunner isolatedRunner);

    /** Creates the pull request for the branch of the repository; the targets are collected in the background. */
    public void start(@NotNull Branch ref, @NotNull R repo, @NotNull I remoteInfo, @Nullable String defaultTitle,
                      @NotNull IsolatedRunner isolatedRunner) {
        final ServiceContext serviceContext = ServiceContext.wrap(model);
        final UiContext uiContext = env.getUiContext();
        if (getCredentialFactory(serviceContext, services) == null) {
            Dialogs.showMessage("sgCreatePullRequestNotConfigured", "Create " + provider.getTitle(), provider.getName() + " is not configured for this repository.",
                                "Please configure it in the Preferences.", false, uiContext);
            return;
        }
        env.getRefreshSink().submit(new Job() {
            @NotNull
            @Override
            public Set getTargets() {
                return Collections.singleton(model);
            }

            @Nullable
            @Override
            public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                  @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                final Set<PullRequestTarget> targets;
                try {
                    targets = collectTargets(services, serviceContext, repo, uiContext);
                } catch (IOException e) {
                    throw new GitException(e.getMessage(), e);
                }
                return ui -> createPullRequest(serviceContext, targets, ref, repo, remoteInfo, defaultTitle, ui, isolatedRunner);
            }
        }, new TaskOptions("Create " + provider.getTitle()));
    }
}
