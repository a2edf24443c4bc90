/*
 * Refreshes the cached GitLab merge requests and their discussion comments for every GitLab site
 * that the commit-link resolution reports. A first pass creates a client per site to record
 * projects, repository references and hosts. Failures there are logged and collected, and the loop
 * moves on to the next site. Next, for each project that passes the optional repository filter, it
 * reads the project info and its incoming and outgoing merge requests, then pushes them to the
 * cache. Last, when the comment page limit is at least one, it fetches discussions for each cached
 * merge request of an included project and hands all collected comments to the cache.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabRefresher extends AbstractPullRequestUpdater {

  private static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab.log.refresh");

  public static final SettingsProvider MERGE_REQUEST_PAGE_LIMIT = new MergeRequestPageLimitProperty();
  private static final SettingsProvider COMMENT_PAGE_LIMIT = new CommentPageLimitProperty();

  private final GitLabPullRequestCache cache;
  private final Set repositoryFilter;
  private final ClientEnvironmentFactory factory;
  private final AppServices services;
  private final UiContext uiContext;
  private final boolean interactive;

  /**
   * Starts out equal to interactive and is cleared after the first error dialog, so one refresh
   * shows at most one dialog however many projects fail.
   */
  private boolean showFailureDialog;

  public GitLabRefresher(
    @NotNull GitLabPullRequestCache cache,
    boolean interactive,
    @Nullable Set repositoryFilter,
    @NotNull ClientEnvironmentFactory factory,
    @NotNull PullRequestRefresher refresher,
    @NotNull AppServices services,
    @NotNull UiContext uiContext) {
    super(cache, refresher);
    this.cache = cache;
    this.interactive = interactive;
    this.showFailureDialog = interactive;
    this.repositoryFilter = repositoryFilter;
    this.factory = factory;
    this.services = services;
    this.uiContext = uiContext;
  }

  @Override
  public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancel) throws RequestCancelledException {
    ServiceContext serviceContext = cache.getServiceContext();
    ObjectIdFactory idFactory = serviceContext.getIdFactory();
    Set knownKeys;
    Set pendingKeys;
    // Configuration and both key sets are read under the cache's lock, so they come from one cache
    // state.
    synchronized (cache) {
      cache.getConfiguration();
      knownKeys = cache.getKnownKeys();
      pendingKeys = cache.getPendingKeys();
    }
    // Clears any earlier error; reportFailure then stores the accumulated message as each failure
    // occurs.
    cache.setErrorMessage(null);

    List projects;
    List repositories;
    Map hosts;
    projects = new ArrayList<>();
    repositories = new ArrayList<>();
    hosts = new HashMap<>();
    StringBuilder failures = new StringBuilder();
    ProviderSelection resolution = CommitLinker.computeResolution(serviceContext, services, null);
    // Without a GitLab provider nothing is refreshed, and the cache keeps its current content.
    if (!resolution.isProviderOfType(GitLabProvider.class)) {
      return;
    } else {
      for (ProviderSiteInfo siteInfo : resolution.getNonBugtraqSiteInfos()) {
        LOG.debug("Creating RepositoryAPI for " + siteInfo.getSiteContext().getRepoId());
        RepositoryRef ref = siteInfo.getSiteContext();
        try {
          // This client is used only to learn the host. The refresh loop below creates a new
          // client for each project.
          GitLabProjectClient api = AbstractGitLabAction.createClient(interactive, services, ref, idFactory, uiContext);
          projects.add((GitLabRepoId) ref.getRepoId());
          repositories.add(ref);
          hosts.put((GitLabRepoId) ref.getRepoId(), api.getHost());
        } catch (CancelledException e) {
          LOG.debug("" + " ... cancelled");
          return;
        } catch (GitException e) {
          // reportFailure always returns true, so a failing site is recorded and skipped while the
          // later sites are still tried.
          if (!reportFailure(e, failures, cache, resolution)) {
            LOG.debug("" + " ... " + e.getMessage());
            return;
          }
        }
      }
    }

    Database incomingMergeRequests = Database.create();
    Database outgoingMergeRequests = Database.create();
    Database comments = Database.create();
    syncExistingItems(projects, knownKeys, pendingKeys, incomingMergeRequests, outgoingMergeRequests, comments, LOG);
    {
      try {
        for (RepositoryRef ref : (List<RepositoryRef>) repositories) {
          GitLabRepoId project = (GitLabRepoId) ref.getRepoId();
          if (!isRepositoryIncluded(project)) {
            LOG.debug("Skipping refreshing of '" + project + "'.");
            continue;
          }

          LOG.info("Refreshing repository '" + project + "'.");
          // Drops this project's earlier entries so they do not mix with the freshly fetched ones;
          // other projects keep theirs.
          incomingMergeRequests.removeAll(project);
          comments.removeAll(project);

          GitLabProjectClient client;
          try {
            client = AbstractGitLabAction.createClient(interactive, services, ref, idFactory, uiContext);

            progress.setText("Reading repository info from '" + project.getDisplayName() + "'.");
            GitLabProjectInfo projectInfo = client.fetchProject();
            RequestCancelledException.checkCancelled(cancel);

            incomingMergeRequests.removeAll(project);
            progress.setText("Reading incoming merge requests from '" + project.getDisplayName() + "'.");
            SiteResult incomingResult = fetchMergeRequests(client, null);
            incomingMergeRequests.putAll(project, incomingResult.getItems());
            RequestCancelledException.checkCancelled(cancel);

            progress.setText("Reading outgoing merge requests from '" + project.getDisplayName() + "'.");
            SiteResult outgoingResult = loadOutgoingRequests(projectInfo, client);
            // Outgoing items are added to the same database as incoming ones, so mergeByDirection
            // receives both sets for the project.
            incomingMergeRequests.putAll(project, outgoingResult.getItems());
            RequestCancelledException.checkCancelled(cancel);
            // Rebuilds an item with the direction mergeByDirection chose, keeping its project and
            // snapshot.
            BiFunction<MergeRequestItem, PullRequestDirection, MergeRequestItem> mapper = (item, direction) ->
              MergeRequestItem.create(item.getProject(), direction, item.getSnapshot());
            // The cache is updated after every project. The flag is true when either fetch
            // reported being enabled.
            cache.updateMergeRequests(mergeByDirection(incomingMergeRequests, projects, mapper),
              incomingResult.isEnabled() || outgoingResult.isEnabled(), factory);
            RequestCancelledException.checkCancelled(cancel);
          } catch (CancelledException | AzureHttpException e) {
            LOG.error(e.getMessage(), e);
            return;
          } catch (IOException | GitException e) {
            // On an I/O or Git error the project's partial entries are dropped, and since
            // reportFailure returns true, the next project is tried.
            incomingMergeRequests.removeAll(project);
            comments.removeAll(project);
            if (reportFailure(e, failures, cache, resolution)) {
              continue;
            } else {
              return;
            }
          }
        }
      } finally {
        finish();
      }

      CommandEnvironment environment = new CommandEnvironment(services.getGitContext(), false, uiContext);
      try {
        int pageLimit = COMMENT_PAGE_LIMIT.getValue();
        Map mergeRequests = cache.getPullRequests();

        // With a limit of 0, nothing is fetched, but updateComments is still called, with
        // commentsAvailable false.
        boolean commentsAvailable = pageLimit >= 1;
        if (pageLimit >= 1) {
          Database commentDatabase = Database.createOrdered();
          Map snapshotByPr = new HashMap<>();
          // Groups each cached merge request snapshot by project and pairs it with its commit id.
          // Requests the lookup cannot find, and those outside the filter, are skipped.
          for (ObjectId mergeRequestKey : (Set<ObjectId>) mergeRequests.keySet()) {
            PullRequestSummary prInfo = (PullRequestSummary) mergeRequests.get(mergeRequestKey);
            MergeRequestItem item = (MergeRequestItem) GitLabPullRequestLookup.findItem(cache, prInfo.getKey());
            if (item == null) {
              LOG.warn("Merge request '" + prInfo.getTitle() + "' present locally, but not on the GitLab server.");
              continue;
            }
            GitLabRepoId project = item.getProject();
            if (!isRepositoryIncluded(project)) {
              continue;
            }
            MergeRequestSnapshot mergeRequest = item.getSnapshot();
            commentDatabase.put(project, mergeRequest);
            snapshotByPr.put(mergeRequest, prInfo.getCommitId());
          }
          for (RepositoryRef ref : (List<RepositoryRef>) repositories) {
            GitLabRepoId project = (GitLabRepoId) ref.getRepoId();
            Set pullRequests = commentDatabase.get(project);
            // A project with no cached merge requests needs no client.
            if (pullRequests.isEmpty()) {
              continue;
            }

            try {
              GitLabProjectClient client = AbstractGitLabAction.createClient(interactive, services, ref, idFactory, uiContext);
              // Records the host again, which covers a project whose client creation failed in the
              // first pass.
              hosts.put(project, client.getHost());
              for (MergeRequestSnapshot mergeRequest : (Set<MergeRequestSnapshot>) pullRequests) {
                progress.setText("Reading merge request comments for #" + mergeRequest.getNumber() + " from '" + project.getDisplayName() + "'.");
                List mergeRequestComments = client.fetchDiscussions(
                  mergeRequest,
                  Assertions.assertNotNull((ObjectId) snapshotByPr.get(mergeRequest)),
                  pageLimit);
                comments.putAll(project, mergeRequestComments);
              }
            } catch (AzureHttpException zg) {
              LOG.error(zg.getMessage(), zg);
              return;
            } catch (GitException | IOException e) {
              if (reportFailure(e, failures, cache, resolution)) {
                continue;
              } else {
                return;
              }
            }
          }
        }
        // newItems is always an empty database here, so every fetched comment counts as changed.
        cache.updateComments(collectChangedItems(comments, Database.create()), hosts, commentsAvailable, cache.getCurrentComments(), environment);
      } catch (GitException e) {
        // A Git failure while updating comments is recorded like the others, but with no provider
        // selection passed for the error text.
        reportFailure(e, failures, cache, null);
      } finally {
        finish();
      }
    }
  }

  private boolean isRepositoryIncluded(GitLabRepoId project) {
    // A null filter includes every project; otherwise only the projects it contains are included.
    return repositoryFilter == null || repositoryFilter.contains(project);
  }

  /**
   * Adds each message as a line of rc and stores the whole text in the cache, so two failures
   * leave "first\nsecond\n" as the error message.
   */
  private boolean reportFailure(Exception e, StringBuilder rc, GitLabPullRequestCache cache, @Nullable ProviderSelection resolution) {
    LOG.error(e.getMessage(), e);
    rc.append(e.getMessage());
    rc.append("\n");
    cache.setErrorMessage(rc.toString());
    if (showFailureDialog) {
      Dialogs.showErrorDialog(
        "sgGitLabRefreshFailed",
        "GitLab",
        "Refresh failed.",
        HostingProviderOperation.buildErrorMessage("GitLab", e, HostingType.gitlab, resolution),
        false,
        uiContext);
      showFailureDialog = false;
    }
    return true;
  }

  @NotNull
  public static SiteResult fetchMergeRequests(GitLabProjectClient client, @Nullable MergeRequestListener listener) throws IOException {
    // When a listener is given, each page from the client is converted and passed to it. The full
    // result is converted again for the return value and keeps its enabled flag; no query filter
    // is passed.
    GitLabRepoId project = client.getProject();
    SiteResult result = client.fetchMergeRequests(
      MERGE_REQUEST_PAGE_LIMIT.getValue(), null, list -> {
        if (listener != null) {
          listener.onMergeRequests(toMergeRequestItems(project, list));
        }
      });
    return new SiteResult(toMergeRequestItems(project, result.getItems()), result.isEnabled());
  }

  private static List toMergeRequestItems(GitLabRepoId project, List list) {
    List items = new ArrayList<>();
    for (MergeRequestSnapshot mergeRequest : (List<MergeRequestSnapshot>) list) {
      // A merge request whose source ref is in this project is marked inout; one whose source is
      // in any other project is marked in.
      PullRequestDirection direction = Objects.equals(mergeRequest.getSourceRef().getProject(), project)
        ? PullRequestDirection.inout
        : PullRequestDirection.in;
      items.add(MergeRequestItem.create(project, direction, mergeRequest));
    }
    return items;
  }

  @SuppressWarnings("SameParameterValue")
  @NotNull
  private static Collection collectChangedItems(@NotNull Database oldItems, @NotNull Database newItems) {
    Set reviewUpdateIds = new HashSet<>();
    Set commentIds = new HashSet<>();
    final Set changedItems = new HashSet<>();
    for (GitLabRepoId project : (Iterable<GitLabRepoId>) oldItems.keySet()) {
      for (ProjectEvent item : (Set<ProjectEvent>) oldItems.get(project)) {
        changedItems.add(item);
        (item instanceof MergeRequestUpdateEvent ? reviewUpdateIds : commentIds).add(item.getId());
      }
    }
    for (GitLabRepoId project : (Iterable<GitLabRepoId>) newItems.keySet()) {
      for (ProjectEvent item : (Set<ProjectEvent>) newItems.get(project)) {
        if (!(item instanceof MergeRequestUpdateEvent ? reviewUpdateIds : commentIds).contains(item.getId())) {
          changedItems.add(item);
        }
      }
    }
    return changedItems;
  }

  private static SiteResult loadOutgoingRequests(GitLabProjectInfo info, GitLabProjectClient client) throws IOException {
    // Outgoing requests are looked up in the parent project. With no parent there are none, and
    // the result is marked not enabled.
    GitLabRepoId project = info.getParentRepoId();
    if (project == null) {
      return new SiteResult(Collections.emptyList(), false);
    }
    GitLabProjectClient sourceClient = client.withProject(project);
    List outgoingRequests = new ArrayList<>();
    SiteResult siteResult = sourceClient.fetchMergeRequests(
      MERGE_REQUEST_PAGE_LIMIT.getValue(),"?state=opened&source_project_id=" + info.getId(), null);
    for (MergeRequestSnapshot mergeRequest : (List<MergeRequestSnapshot>) siteResult.getItems()) {
      // Results are checked again by repo id, and the kept items are marked out and attributed to
      // this project, not the parent.
      if (Objects.equals(info.getRepoId(), mergeRequest.getSourceRef().getProject())) {
        outgoingRequests.add(MergeRequestItem.create(client.getProject(), PullRequestDirection.out, mergeRequest));
      }
    }
    return new SiteResult(outgoingRequests, siteResult.isEnabled());
  }
}
