/*
 * Base of runners that work on a GitLab project. run casts the repository id to a GitLabRepoId,
 * wraps it as a GitLabProject and builds an interactive client through GitLabActionRunner. It then
 * passes that client, the provider and the remaining arguments to runAction. The static helpers
 * offer the same client creation, and the lookup of site configurations, to callers outside run.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An action on a GitLab project: creates the project's API client and lets the subclass do its work with it.
 */
public abstract class AbstractGitLabAction implements ActionRunner {
    @NotNull
    private final AppServices services;

    protected AbstractGitLabAction(@NotNull AppServices services) {
        this.services = services;
    }

    protected abstract void runAction(@NotNull RepoRef ref, @NotNull GitLabProjectClient client, @NotNull GitRepository repository,
                                      @NotNull CommandOutputSink output, @NotNull ModelNotifier modelNotifier,
                                      @NotNull RefreshListener refreshListener, @NotNull Progress progress,
                                      @NotNull CancelToken cancelToken, @NotNull UiContext owner) throws IOException, GitException;

    /** The GitLab configurations (sites with their projects) that apply to the repository. */
    @NotNull
    public static List getConfigurations(@NotNull ServiceContext serviceContext, @NotNull AppServices services) {
        // Delegates unchanged to GitLabActionRunner; the element type of the returned list is not
        // fixed here.
        return GitLabActionRunner.createSiteRepositories(serviceContext, services);
    }

    @NotNull
    public static GitLabProjectClient createProjectClient(boolean interactive, @NotNull AppServices services,
                                                          @NotNull ServiceContext serviceContext, @NotNull GitLabRepoId repoId,
                                                          @NotNull UiContext uiContext) throws GitException {
        // The id is wrapped as a GitLabProject since the service-context overload of createClient
        // takes a project.
        GitLabProject project = GitLabProject.of(repoId);
        return GitLabActionRunner.createClient(interactive, services, serviceContext, project, uiContext);
    }

    @NotNull
    public static GitLabProjectClient createClient(boolean interactive, @NotNull AppServices services, @NotNull RepositoryRef ref,
                                                   @NotNull ObjectIdFactory objectIdFactory, @NotNull UiContext uiContext) throws GitException {
        // Delegates unchanged, for callers holding a RepositoryRef and an object id factory
        // instead of a service context.
        return GitLabActionRunner.createClient(interactive, services, ref, objectIdFactory, uiContext);
    }

    @Override
    public void run(@NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull GitRepository repo,
                    @NotNull CommandOutputSink sink, @NotNull ModelNotifier modelNotifier, @NotNull RefreshListener refresh,
                    @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
        // repoId must be a GitLabRepoId, otherwise the cast throws ClassCastException before any
        // client exists; true asks for interactive client creation.
        GitLabProjectClient client = createProjectClient(true, services, serviceContext, (GitLabRepoId) repoId, uiContext);
        runAction(serviceContext.getProvider(), client, repo, sink, modelNotifier, refresh, progress, cancelToken, uiContext);
    }
}
