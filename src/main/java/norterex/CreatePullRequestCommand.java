/*
 * Creates GitLab merge requests, either through an in-application dialog or by opening GitLab's
 * new merge request web page, depending on a boolean setting. Target choices come from
 * resolveTargets: the branches of the project's parent when it has a distinct one, otherwise the
 * project's own branches. invokeCreate casts to GitLab types and forwards to createPullRequest. On
 * the web path, that method first resolves the configured GitLab site and prefills a target branch
 * only when the choice is unambiguous.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSettingsProvider;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestCommand extends AbstractCreatePullRequestCommand {

  /**
   * Read on each createPullRequest call, so changing the setting takes effect without a restart.
   */
  private static final BooleanSettingsProvider CREATE_OVER_API = new CreateMergeRequestOverApiProperty();

  final AppServices appServices;

  public CreatePullRequestCommand(
      @NotNull Model model,
      @NotNull AppServices services,
      @NotNull ActionEnvironment actionEnvironment) {
    super(GitLabNames.GITLAB_NAMES, model, services, actionEnvironment);

    this.appServices = services;
  }

  @Override
  @Nullable
  protected GitLabConfiguration findItem(@NotNull ServiceContext serviceContext, @NotNull AppServices services) {
    // Returns the first configuration, or null when there are none; later configurations are never
    // looked at.
    for (Object item : AbstractGitLabAction.getConfigurations(serviceContext, appServices)) {
      return (GitLabConfiguration) item;
    }
    return null;
  }

  protected Set resolveProjectTargets(
      @NotNull AppServices services,
      @NotNull ServiceContext serviceContext,
      @NotNull GitLabRepoId repoId,
      @NotNull UiContext uiContext) throws GitException, java.io.IOException {
    GitLabProjectClient client = AbstractGitLabAction.createProjectClient(true, services, serviceContext, repoId, uiContext);
    GitLabProjectInfo project = client.fetchProject();
    GitLabRepoId parentRepoId = project.getParentRepoId();
    // A project with a parent different from itself offers only the parent's branches as targets,
    // fetched by reusing the same client with withProject. A project without a parent, or whose
    // parent equals itself, offers its own branches.
    if (parentRepoId != null && !Objects.equals(repoId, parentRepoId)) {
      GitLabProjectInfo parent = client.withProject(parentRepoId).fetchProject();
      return toTargets(parentRepoId, parent.getBranches());
    } else {
      return toTargets(repoId, project.getBranches());
    }
  }

  @NotNull
  private static Set toTargets(@NotNull GitLabRepoId repoId, @NotNull List<Branch> branches) {
    // Insertion order keeps the targets in the order the server listed the branches.
    Set<MergeRequestTarget> targets = new LinkedHashSet<>();
    for (Branch branch : branches) {
      targets.add(new MergeRequestTarget(repoId, branch));
    }
    return targets;
  }

  @Override
  protected void invokeCreate(
      @NotNull ServiceContext serviceContext,
      @NotNull Set targets,
      @NotNull Branch repoBranch,
      @NotNull RepoId project,
      @NotNull HostedRepository repositoryInfo,
      @Nullable String message,
      @NotNull UiContext uiContext,
      CreatePullRequestListener listener) {
    createPullRequest(serviceContext, targets, repoBranch, (GitLabRepoId) project,
      (GitLabProjectInfo) repositoryInfo, message, uiContext, listener);
  }

  protected void createPullRequest(
    @NotNull ServiceContext serviceContext,
    @NotNull Set targets,
    @NotNull Branch branch,
    @NotNull GitLabRepoId project,
    @NotNull GitLabProjectInfo repositoryInfo,
    @Nullable String message,
    @NotNull UiContext uiContext,
    CreatePullRequestListener listener) {

    // Dialog path: the handler gets this command, the dialog, the listener and the source branch,
    // and all web-page steps below are skipped.
    if (CREATE_OVER_API.getValue()) {
      CreateMergeRequestAction action = new CreateMergeRequestAction(
        targets, branch, repositoryInfo.getDefaultBranch(), project, message, appServices.getRepoStore(), uiContext);
      action.show(new CreateMergeRequestHandler(this, action, listener, branch));
      return;
    }

    // Web path: both checks below show the same warning and stop, one when the resolved provider
    // is not a GitLab site and one when it yields no repository reference for this project.
    ProviderSelection resolution = CommitLinker.computeResolution(serviceContext, appServices, null);
    if (!resolution.isProviderOfType(GitLabSite.class)) {
      Dialogs.showWarningDialog(
          "sgGitLabInvokeCreatePullRequest",
          "Create Pull Request",
          "Could not determine GitLab URL",
          "Is GitLab configured correctly in the Preferences?",
          false,
          uiContext);
      return;
    }
    RepositoryRef repositoryRef = resolution.createContext(project);
    if (repositoryRef == null) {
      Dialogs.showWarningDialog(
          "sgGitLabInvokeCreatePullRequest",
          "Create Pull Request",
          "Could not determine GitLab URL",
          "Is GitLab configured correctly in the Preferences?",
          false,
          uiContext);
      return;
    }

    Branch targetBranch = null;
    // A target branch is prefilled only when there is exactly one target and it is in this same
    // project; otherwise the URL carries only the source branch.
    if (targets.size() == 1) {
      MergeRequestTarget target = (MergeRequestTarget) targets.iterator().next();
      if (Objects.equals(project, target.getRepoId())) {
        targetBranch = target.getBranch();
      }
    }

    MergeRequestWebOpener.openNewMergeRequestPage(
      branch, targetBranch, project, (GitLabSite) repositoryRef.getProvider());
  }

  @Override
  protected Set resolveTargets(
      @NotNull AppServices services,
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      @NotNull UiContext uiContext) throws GitException, java.io.IOException {
    // Delegates to resolveProjectTargets, which makes one server request for the project and a
    // second for its parent when there is one.
    return resolveProjectTargets(services, serviceContext, (GitLabRepoId) repoId, uiContext);
  }
}
