/*
 * Starts creating a pull request for a branch on a hosting provider in three steps. start first
 * calls findItem; without a configuration it shows a message and stops. It then submits a job to
 * the refresh sink whose execute calls resolveTargets. The job's result then calls invokeCreate
 * with those targets and the UI context passed to the result. The provider, model, services and
 * environment are set at construction and used by every step.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a pull (merge) request for a branch: finds the provider's configuration, collects the possible targets in
 * the background, then lets the subclass create it.
 */
abstract class AbstractCreatePullRequestCommand {
  @NotNull
  private final Provider provider;
  @NotNull
  private final Model model;
  @NotNull
  private final AppServices services;
  @NotNull
  private final ActionEnvironment env;

  protected AbstractCreatePullRequestCommand(@NotNull Provider provider, @NotNull Model model, @NotNull AppServices services,
                                             @NotNull ActionEnvironment env) {
    this.provider = provider;
    this.model = model;
    this.services = services;
    this.env = env;
  }

  /** The provider's configuration for the repository, null if it is not configured. */
  @Nullable
  protected abstract Object findItem(@NotNull ServiceContext serviceContext, @NotNull AppServices services);

  protected abstract Set resolveTargets(@NotNull AppServices services, @NotNull ServiceContext serviceContext, @NotNull RepoId repoId,
                                        @NotNull UiContext uiContext) throws GitException, IOException;

  protected abstract void invokeCreate(@NotNull ServiceContext serviceContext, @NotNull Set targets, @NotNull Branch branch,
                                       @NotNull RepoId repoId, @NotNull HostedRepository repositoryInfo, @Nullable String message,
                                       @NotNull UiContext uiContext, CreatePullRequestListener listener);

  /** Creates the pull request for the branch of the repository; the targets are collected in the background. */
  public void start(@NotNull Branch branch, @NotNull RepoId repoId, @NotNull HostedRepository repositoryInfo, @Nullable String message,
                    @NotNull CreatePullRequestListener listener) {
    // Made once, so the check, resolveTargets and invokeCreate all use the same service context.
    final ServiceContext serviceContext = ServiceContext.wrap(model);
    // Taken before the job is submitted; resolveTargets gets this context, while invokeCreate gets
    // the one handed to the result.
    final UiContext uiContext = env.getUiContext();
    // A null result counts as not configured: the user is told to configure it, and no job is
    // submitted.
    if (findItem(serviceContext, services) == null) {
      Dialogs.showMessage("sgCreatePullRequestNotConfigured", "Create " + provider.getTitle(), provider.getName() + " is not configured for this repository.",
                          "Please configure it in the Preferences.", false, uiContext);
      return;
    }
    // The task options title the job "Create " plus the provider's title.
    env.getRefreshSink().submit(new Job() {
      @NotNull
      @Override
      public Set getTargets() {
        // Declares the model as the one object the job works on.
        return Collections.singleton(model);
      }

      @Nullable
      @Override
      public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                            @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final Set targets;
        try {
          targets = resolveTargets(services, serviceContext, repoId, uiContext);
        } catch (IOException e) {
          // execute may only throw GitException, so an IOException is wrapped, keeping its message
          // and cause.
          throw new GitException(e.getMessage(), e);
        }
        // The result only captures values, so invokeCreate runs when the result is handed a UI
        // context, not during execute.
        return ui -> invokeCreate(serviceContext, targets, branch, repoId, repositoryInfo, message, ui, listener);
      }
    }, new TaskOptions("Create " + provider.getTitle()));
  }
}
