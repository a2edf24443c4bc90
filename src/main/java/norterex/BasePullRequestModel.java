/*
 * Holds the pull-request state for one repository service. It keeps summaries read from local pull
 * refs, the selected pull-request sources, the chosen repositories with their per-repository map
 * and result, and the sort, filter and include flags. Fields are guarded by the object's monitor.
 * The update and set methods change state under the lock, then notify the single registered
 * listener outside it, and only when something changed. Subclasses decide how the per-repository
 * map and result are built. Lookups pair a ref's summary with a selected source by matching commit
 * info against the summary id.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePullRequestModel extends ThreadBase {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.hosting");
    private final SiteIndex service;
    private final ServiceContext serviceContext;
    private final ThreadResolver resolver;
    private PullRequestProvider updateListener;
    private Map pullRequests = Collections.emptyMap();
    private Set pullRequestSet = new HashSet();
    private boolean includeAll;
    private RemoteInfo serverInfo;
    private Set repositories = new HashSet();
    private Map pullsByRepository;
    private PullRequestResult result;
    private boolean includeMerged;
    private boolean includeClosed;
    private boolean loaded;
    @Nullable
    private String sortKey;
    @Nullable
    private String searchFilter;

    /**
     * Builds a map keyed by each ref's resolved object id, covering refs under the pulls prefix. A
     * ref whose title or number cannot be parsed is logged at debug level and skipped.
     */
    @NotNull
    public static Map loadPullRequests(@NotNull NoteRefs refs, @NotNull Repository2 gitRepository) throws MissingObjectException {
        Map pulls = new HashMap();
        Iterator iterator = BranchListing.refsWithPrefix("pulls", refs).iterator();

        while(iterator.hasNext()) {
            Branch branch = (Branch)iterator.next();
            String title = PullRequestSummary.parseTitle(branch);
            Long number = PullRequestSummary.parseNumber(branch);
            if (title != null && number != null) {
                ObjectId id = refs.resolve(branch);
                CommitInfo4 commit = gitRepository.getTree(id);
                ObjectId firstParent = null;
                ObjectId headId = null;
                List parents = commit.getParents();
                // A two-parent commit is treated as a merge: the first parent is the base and the
                // second the head. For parents [A, B], firstParent is A and headId is B. Any other
                // parent count leaves firstParent null and uses the ref's own commit as the head.
                if (parents.size() == 2) {
                    headId = (ObjectId)parents.get(1);
                    firstParent = (ObjectId)parents.getFirst();
                } else {
                    headId = id;
                }

                PullRequestSummary summary = new PullRequestSummary(title, number, id, branch, commit, firstParent, headId);
                pulls.put(id, summary);
            } else {
                LOG.debug("Invalid pull-request ref '" + branch.getName() + "'.");
            }
        }

        return pulls;
    }

    @Nullable
    public static PullRequestSource findPullRequestFor(@NotNull ObjectId id, @Nullable BasePullRequestModel model) {
        // Both static finders return null when there is no model, so callers need not check first.
        return model == null ? null : model.findPullRequestByRef(id);
    }

    @Nullable
    public static PullRequestSummary findPullRequestInfoFor(PullRequestSource source, @Nullable BasePullRequestModel model) {
        return model == null ? null : model.findPullInfo(source);
    }

    protected BasePullRequestModel(@NotNull SiteIndex service, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver resolver) {
        this.service = service;
        this.serviceContext = serviceContext;
        this.resolver = resolver;
    }

    /**
     * Takes this model's lock, then the other's, so neither side changes mid-copy. The collections
     * are shared by reference, not copied. The pullRequests map, the loaded flag and the listener
     * are left as they were.
     */
    protected synchronized void copyStateFrom(BasePullRequestModel other) {
        synchronized(other) {
            this.pullRequestSet = other.pullRequestSet;
            this.includeAll = other.includeAll;
            this.serverInfo = other.serverInfo;
            this.pullsByRepository = other.pullsByRepository;
            this.result = other.result;
            this.includeMerged = other.includeMerged;
            this.includeClosed = other.includeClosed;
            this.repositories = other.repositories;
            this.sortKey = other.sortKey;
            this.searchFilter = other.searchFilter;
        }
    }

    @NotNull
    public final SiteIndex getService() {
        return this.service;
    }

    @NotNull
    public final ServiceContext getRepository() {
        return this.serviceContext;
    }

    @NotNull
    public final synchronized Map getPullRequests() {
        // Wraps whatever map is current at call time. refreshPulls replaces the field rather than
        // mutating it, so an earlier view keeps showing the old map.
        return Collections.unmodifiableMap(this.pullRequests);
    }

    @Nullable
    public final synchronized Set getPullRequestSet() {
        return this.pullRequestSet;
    }

    @Nullable
    public final synchronized Set getRepositories() {
        return this.repositories;
    }

    @Nullable
    protected final synchronized Map getPullsByRepository() {
        return this.pullsByRepository;
    }

    protected final synchronized PullRequestResult getResult() {
        return this.result;
    }

    public final synchronized void refreshPulls(@NotNull NoteRefs refs, @NotNull Repository2 gitRepository) throws MissingObjectException {
        this.pullRequests = loadPullRequests(refs, gitRepository);
    }

    /**
     * Server info is read and the client environment closed before the lock is taken, and it is
     * stored even when the rest returns early. loaded only becomes true on an actual change. For
     * example, a first call with an empty selection and includeAll false matches the initial
     * state, so it returns without setting loaded or notifying.
     */
    public final void updateSelection(@NotNull Set selection, boolean includeAll, @NotNull ClientEnvironmentFactory factory) throws GitException {
        try (GitRepository repository = factory.createClientEnvironment(this.serviceContext.getProvider())) {
            PooledRepository handle = repository.openHandle();
            this.serverInfo = RemoteInfo.read(handle);
        }

        synchronized(this) {
            if (Objects.equals(selection, this.pullRequestSet) && includeAll == this.includeAll) {
                return;
            }

            this.pullRequestSet = new HashSet(selection);
            this.includeAll = includeAll;
            this.loaded = true;
        }

        this.updateStatusLabels();
        this.notifyListener();
    }

    public final void updateRepositories(@NotNull Collection repositoryIds, Map parameters, boolean includeMerged, boolean includeClosed, @NotNull PrioritizedEnvironmentFactory factory) throws GitException {
        // Both the map and the result are built outside the lock, before the change check. Their
        // work is therefore done even when the call turns out to change nothing.
        Map pullMap = this.createPullRequestMap(repositoryIds, parameters, this.resolver);
        PullRequestResult newResult = this.createResult(repositoryIds, parameters, this.serviceContext.getProvider(), factory, this.resolver);
        synchronized(this) {
            HashSet repositorySet = new HashSet(repositoryIds);
            // The check compares only the repository set and the two include flags. A call that
            // differs just in parameters keeps the previous map and result.
            if (Objects.equals(repositorySet, this.repositories) && includeClosed == this.includeClosed && includeMerged == this.includeMerged) {
                return;
            }

            this.repositories = repositorySet;
            this.pullsByRepository = pullMap;
            this.includeMerged = includeMerged;
            this.result = newResult;
            this.includeClosed = includeClosed;
        }

        this.notifyListener();
    }

    protected abstract Map createPullRequestMap(@NotNull Collection repositoryIds, Map parameters, @NotNull ThreadResolver resolver);

    protected abstract PullRequestResult createResult(@NotNull Collection repositoryIds, Map parameters, @NotNull RepoRef repo, @NotNull PrioritizedEnvironmentFactory factory, @NotNull ThreadResolver resolver) throws GitException;

    public final synchronized boolean isLoaded() {
        return this.loaded;
    }

    @Nullable
    public final synchronized String getSearchFilter() {
        return this.searchFilter;
    }

    public final void setSearchFilter(@Nullable String searchFilter) {
        synchronized(this) {
            if (Objects.equals(this.searchFilter, searchFilter)) {
                return;
            }

            this.searchFilter = searchFilter;
        }

        this.notifyListener();
    }

    @Nullable
    public final synchronized String getSortKey() {
        return this.sortKey;
    }

    public final void setSortKey(@Nullable String sortKey) {
        synchronized(this) {
            if (Objects.equals(this.sortKey, sortKey)) {
                return;
            }

            this.sortKey = sortKey;
        }

        this.notifyListener();
    }

    public final synchronized boolean isIncludeMerged() {
        return this.includeMerged;
    }

    public final synchronized boolean isIncludeClosed() {
        return this.includeClosed;
    }

    public final synchronized boolean isIncludeAll() {
        return this.includeAll;
    }

    @Nullable
    synchronized RemoteInfo getServerInfo() {
        return this.serverInfo;
    }

    synchronized void setUpdateListener(@NotNull PullRequestProvider listener) {
        // Only one listener may ever be registered; a second call fails the assertion.
        Assertions.assertTrue(this.updateListener == null);
        this.updateListener = listener;
    }

    /**
     * Returns null when there is no selection or no summary for the ref. Otherwise it scans the
     * selection for the first source whose commit info matches the summary id.
     */
    @Nullable
    protected final synchronized PullRequestSource findPullRequestByRef(ObjectId id) {
        Iterator iterator;
        if (this.pullRequestSet == null) {
            return null;
        } else {
            PullRequestSummary summary = (PullRequestSummary)this.pullRequests.get(id);
            if (summary == null) {
                return null;
            } else {
                iterator = this.pullRequestSet.iterator();

                PullRequestSource source;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    source = (PullRequestSource)iterator.next();
                } while(!PullRequestSummary.matches(source.getPullRequest().getCommitInfo(), summary.getId()));

                return source;
            }
        }
    }

    @Nullable
    protected final synchronized PullRequestSummary findPullInfo(PullRequestSource source) {
        if (this.pullRequestSet == null) {
            return null;
        } else {
            Iterator iterator = this.pullRequests.values().iterator();

            PullRequestSummary summary;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                summary = (PullRequestSummary)iterator.next();
            } while(!PullRequestSummary.matches(source.getPullRequest().getCommitInfo(), summary.getId()));

            return summary;
        }
    }

    /**
     * Map values that are LinkedItems start out unmatched. Each selected source with a summary
     * whose object id maps to a LinkedItem sets that item's location from the pull request URL, or
     * null when there is no URL, and removes it from the unmatched set.
     */
    protected final synchronized void updateStatusLabels() {
        Map items = this.getPullRequests();
        Set unmatched = (Set)items.keySet().stream().map((key) -> items.get(key) instanceof LinkedItem item ? item : null).filter((item) -> item != null).collect(Collectors.toSet());
        Iterator iterator = this.pullRequestSet.iterator();

        while(iterator.hasNext()) {
            PullRequestSource source = (PullRequestSource)iterator.next();
            PullRequestSummary summary = this.findPullInfo(source);
            if (summary != null && items.get(summary.getObjectId()) instanceof LinkedItem item) {
                RefreshAnchor pullRequest = source.getPullRequest();
                String url = pullRequest.getUrl();
                item.setLocation(url != null ? Location.parse(url) : null);
                unmatched.remove(item);
            }
        }

        // items without a matching pull request lose their location
        unmatched.forEach((Consumer<LinkedItem>) (item) -> item.setLocation((Location)null));
    }

    /**
     * The listener is read under the lock but called outside it, so the callback never runs while
     * holding this model's monitor.
     */
    private void notifyListener() {
        PullRequestProvider listener;
        synchronized(this) {
            listener = this.updateListener;
        }

        if (listener != null) {
            listener.onModelChanged(this);
        }

    }

    private static List flattenNodes(VersionedCommitNode node) {
        List children = node.getChildren();
        if (children.isEmpty()) {
            return Collections.singletonList(node);
        } else {
            ArrayList nodes = new ArrayList();
            nodes.add(node);
            Iterator iterator = children.iterator();

            while(iterator.hasNext()) {
                VersionedCommitNode child = (VersionedCommitNode)iterator.next();
                if (child instanceof VersionedCommitNode) {
                    nodes.addAll(flattenNodes(child));
                }
            }

            return nodes;
        }
    }
}
