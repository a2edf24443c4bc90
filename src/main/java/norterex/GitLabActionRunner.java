/*
 * Base for actions that talk to a GitLab project. Callers enter through run, which adapts the
 * refresh listener and calls execute. Execute resolves the service context to a GitLab site,
 * builds an authenticated project client through ProjectClientCreator, and hands the client and
 * the provider to the subclass's runAction. The static helpers that resolve a client can also be
 * called on their own, and createSiteRepositories gathers configurations for GitLab sites of two
 * categories.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class GitLabActionRunner implements ActionRunner {
    /**
     * Services used to build the client in execute.
     */
    private final AppServices services;

    /**
     * Subclass hook that makes the GitLab call once a client exists; its IOException and
     * GitException propagate out of execute and run.
     */
    protected abstract void runAction(
            @NotNull RepoRef repoRef,
            @NotNull GitLabProjectClient client,
            @NotNull GitRepository gitRepository,
            @NotNull CommandOutputSink output,
            @NotNull ModelNotifier notifier,
            @NotNull LocalChangeListener refreshListener,
            @NotNull Progress progress,
            @NotNull CancelToken cancelToken,
            @NotNull UiContext uiContext) throws IOException, GitException;

    @NotNull
    static public List createSiteRepositories(
            @NotNull final ServiceContext serviceContext,
            @NotNull AppServices appServices) {

        // Adds one configuration for the gitlab.com sites and one for the self-hosted sites, both
        // built from the same remote info, before the list is normalized.
        List repositories = new ArrayList<>();
        repositories.add(GitLabConfiguration.create(serviceContext.getRemoteInfo(), findSites(appServices, "gitlab.com"), true));
        repositories.add(GitLabConfiguration.create(serviceContext.getRemoteInfo(), findSites(appServices, "gitlab.selfHosted"), true));
        Lists.normalize(repositories);
        return repositories;
    }

    @NotNull
    static public GitLabProjectClient createClient(
            boolean interactive,
            @NotNull AppServices appServices,
            @NotNull ServiceContext serviceContext,
            @NotNull GitLabProject glProject,
            @NotNull UiContext uiContext) throws GitException {

        // Resolution works from the service context and services alone; the third argument is
        // null.
        ProviderSelection resolution = CommitLinker.computeResolution(serviceContext, appServices, null);
        // A client is built only when the provider is a GitLab site and yields a context for this
        // project. Any other outcome falls through to the GitException below, whose message names
        // the provider.
        if (resolution.isProviderOfType(GitLabSite.class)) {
            RepositoryRef repositoryRef = resolution.createContext(glProject);
            if (repositoryRef != null) {
                return createClient(
                        interactive,
                        appServices,
                        repositoryRef,
                        serviceContext.getIdFactory(),
                        uiContext);
            }
        }

        throw new GitException("GitLab configuration for '" + serviceContext.getProvider() + "' could not be detected.");
    }

    @NotNull
    static public GitLabProjectClient createClient(
            boolean interactive,
            @NotNull AppServices services,
            RepositoryRef repoRef,
            @NotNull ObjectIdFactory idFactory,
            @NotNull UiContext uiContext) throws GitException {

        ProjectClientCreator creator = new ProjectClientCreator(services, repoRef, interactive, uiContext, idFactory);
        // The cast requires the reference's project to be a GitLabProject.
        GitLabProjectClient result = creator.create((GitLabProject) repoRef.getProject());
        // A null client is reported as IllegalStateException, which keeps it apart from the
        // GitException used for configuration failures.
        if (result == null) {
            throw new IllegalStateException();
        }
        return result;
    }

    public static List findSites(AppServices appServices, String category) {
        // Looks up providers of the given category through the task runner.
        return appServices.getTaskRunner().findProviders(category);
    }

    protected GitLabActionRunner(AppServices appServices) {
        this.services = appServices;
    }

    public void execute(
            @NotNull ServiceContext context,
            @NotNull GitLabProject glProject,
            @NotNull GitRepository gitRepository,
            @NotNull CommandOutputSink output,
            @NotNull ModelNotifier notifier,
            @NotNull LocalChangeListener refreshListener,
            @NotNull Progress progress,
            @NotNull CancelToken cancelToken,
            @NotNull UiContext uiContext) throws IOException, GitException {

        // The client is always built with interactive set to true, and that flag reaches the
        // credentials request in ProjectClientCreator.
        GitLabProjectClient client = createClient(
                true,
                services,
                context,
                glProject,
                uiContext);

        // The provider from the service context becomes the RepoRef that the subclass receives.
        runAction(
                context.getProvider(),
                client,
                gitRepository,
                output,
                notifier,
                refreshListener,
                progress,
                cancelToken,
                uiContext);
    }

    @Override
    public void run(
            @NotNull ServiceContext serviceContext,
            @NotNull RepoId repoId,
            @NotNull GitRepository gitRepository,
            @NotNull CommandOutputSink output,
            @NotNull ModelNotifier notifier,
            @NotNull RefreshListener refreshListener,
            @NotNull Progress progress,
            @NotNull CancelToken cancelToken,
            @NotNull UiContext uiContext) throws IOException, GitException {

        // The repository id must be a GitLabProject. The listener lambda ignores the objects,
        // paths and admin root it receives and refreshes the whole repository id instead.
        execute(
                serviceContext,
                (GitLabProject)repoId,
                gitRepository,
                output,
                notifier,
                (commonObjects, paths, adminRoot) -> refreshListener.refresh(repoId),
                progress,
                cancelToken,
                uiContext
        );
    }
}
