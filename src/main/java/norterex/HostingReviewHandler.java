/*
 * Tracks which repositories of the log belong to one of this handler's hosting sites and which
 * open pull requests were last loaded for each, both keyed by repository path. The handle methods
 * call bind, which keeps a site only if it has a URL that accepts approves, and tells the first
 * listener list when a path's site changes. The operation from create loads a Model's pull
 * requests into the second map and tells the change listeners. notifyTarget and fetchItems read
 * that map to mark head commits and to describe them. Subclasses supply the icon and may override
 * accepts, createActions, loadPullRequests and writeComments; many of the other review methods
 * answer empty, false or null.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of one kind of hosting site in the log: remembers which repositories of the log belong to one
 * of its sites, and tells its listeners when that changes or when their reviews are to be loaded anew. It marks the
 * head commits of the open pull requests it loaded; the actions on its pull requests are offered in the log's commit menu.
 */
public abstract class HostingReviewHandler implements ProviderHandler, PullRequestProvider, ReviewFeature {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.hosting.log");
    /**
     * The category under which notifyTarget files every pull request marker.
     */
    private static final LogRefCategory PULL_REQUESTS = LogRefCategory.create("Pull Requests", "review-prs://", true);

    @NotNull
    private final HostingType type;
    /**
     * Holds only paths whose site index had an accepted URL at their last bind, since bind removes
     * the path otherwise; handles, isLoaded and supports read it.
     */
    private final Map<Path, SiteIndex> sites = new ConcurrentHashMap<>();
    /**
     * Each load replaces a path's whole list; readers fall back to an empty list for paths that
     * were never loaded.
     */
    private final Map<Path, List<RefreshAnchor>> pullRequests = new ConcurrentHashMap<>();
    /**
     * Fired by bind, with this handler as source, only when the site bound to a path changes.
     */
    private final ListenerList<SourceChangeListener> listeners = new ListenerList<>();
    /**
     * Fired after each load, on model changes and on refresher events; addObserver adds to this
     * list too.
     */
    private final ListenerList<SourceChangeListener> changeListeners = new ListenerList<>();
    /**
     * Volatile, so a read in handle on any thread sees the latest value given to setRefresher.
     */
    @Nullable
    private volatile PullRequestRefresher refresher;

    protected HostingReviewHandler(@NotNull HostingType type) {
        this.type = type;
    }

    /** Whether the site is one of this provider's; each site of its type by default. */
    protected boolean accepts(@NotNull Location siteUrl) {
        return true;
    }

    @NotNull
    @Override
    public final HostingType getProviderId() {
        return type;
    }

    @Override
    public final boolean handle(@NotNull OverlapInput request, @Nullable SiteIndex site) {
        return bind(request.getRepoRef(), site);
    }

    @Override
    public final boolean handle(@NotNull CommitId target, @NotNull PooledRepository repository, boolean force, @Nullable SiteIndex site) {
        // Read once into a local so that the null check and the call below use the same instance.
        final PullRequestRefresher pullRequests = refresher;
        // Ownership is updated on every call; the refresher is told only when the repository stays
        // owned, force is set and a refresher exists.
        final boolean owned = bind(target.getRepository(), site);
        if (owned && force && pullRequests != null) {
            pullRequests.repositoryChanged(target.getRepository());
        }
        return owned;
    }

    /** The actions the provider offers for the commit of the repository in the log's commit menu. */
    @NotNull
    protected List createActions(@NotNull Model model, @NotNull CommitChange commit) {
        return Collections.emptyList();
    }

    /** The open pull requests of the repository, loaded in the background when the log refreshes them. */
    @NotNull
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        return Collections.emptyList();
    }

    /** What loads the pull requests of the log's repositories anew, once it is set. */
    @Nullable
    protected final PullRequestRefresher getRefresher() {
        return refresher;
    }

    /** Sets what loads the pull requests of the log's repositories anew. */
    public final void setRefresher(@NotNull PullRequestRefresher refresher) {
        this.refresher = refresher;
        // The refresher's events are passed on to the change listeners with this handler as their
        // source.
        refresher.addListener(source -> changeListeners.fire(this));
    }

    @NotNull
    @Override
    public final Provider getProvider() {
        return HostingType.providerOf(type);
    }

    @NotNull
    @Override
    public final ProviderMetadata getKey() {
        // The method reference does not fetch the icon here; getIcon runs whenever the metadata's
        // single method is called.
        return this::getIcon;
    }

    /** The icon of the provider, shown while its pull requests are refreshed. */
    @NotNull
    protected abstract Image getIcon();

    @Override
    public final boolean supports(@NotNull RepoId repoId) {
        // Scans every bound site index, so the cost grows with the number of bound repositories.
        for (SiteIndex site : sites.values()) {
            if (SiteIndex.getIds(site).contains(repoId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean handles(@NotNull RepoRef repo) {
        return sites.containsKey(repo.getPath());
    }

    /** Shows the pull requests of the repository anew, if it belongs to one of the provider's sites. */
    @Nullable
    @Override
    public final HostingProviderOperation create(@NotNull ServiceContext context, boolean force, @Nullable Set repositories,
                                                 @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher,
                                                 @NotNull AppServices services, @Nullable UiContext uiContext) {
        // Repositories not bound through bind get no operation at all.
        if (!handles(context.getProvider())) {
            return null;
        }
        // The operation ignores the reporter and the cancel token and loads within the call.
        return (reporter, cancelToken) -> {
            if (context.getProvider() instanceof Model model) {
                try {
                    // On GitException the previous list for the path stays and the error is only
                    // logged; the change listeners fire in both cases.
                    pullRequests.put(model.getPath(), loadPullRequests(model));
                } catch (GitException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
            changeListeners.fire(this);
        };
    }

    @Override
    public final void onModelChanged(@NotNull BasePullRequestModel model) {
        changeListeners.fire(this);
    }

    @Override
    public final void addListener(@NotNull SourceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void addChangeListener(@NotNull SourceChangeListener listener) {
        changeListeners.add(listener);
    }

    @Override
    public void notifyTarget(@NotNull CommitId commit, @NotNull MarkerSink sink) {
        // Each loaded pull request puts a marker on its head commit, labelled for example "#42 Fix
        // build" for number 42 named "Fix build".
        for (RefreshAnchor pullRequest : pullRequests.getOrDefault(commit.getModel().getPath(), Collections.emptyList())) {
            sink.addMarker(ReviewAnchors.forPullRequest(pullRequest), pullRequest.getRepositoryInfo().getCommitRef().getId(), PULL_REQUESTS,
                           "#" + pullRequest.getNumber() + " " + pullRequest.getName());
        }
    }

    @Nullable
    @Override
    public Anchor resolveAnchor(@NotNull RepoRef repo, @NotNull ReviewEntry entry) {
        return null;
    }

    @Nullable
    @Override
    public LogRefCategory resolveRefSpec(@NotNull RepoRef repo, @NotNull RefSpec refSpec) {
        return null;
    }

    @NotNull
    @Override
    public List collectItems(@NotNull RepoRef repo, @NotNull Set refs, @NotNull NoteRefs noteRefs, @NotNull Set existingEntries) {
        return Collections.emptyList();
    }

    @Override
    public void applyItems(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector) {
    }

    @Nullable
    @Override
    public ReviewAction createReviewAction(@NotNull RepoRef repo, @NotNull ReviewChild child, @NotNull Set ids, @NotNull Set selected) {
        return null;
    }

    @Override
    public void handleEvent(@NotNull RepositorySnapshot snapshot) {
    }

    @Override
    public String getKindName(@NotNull RepoRef repo) {
        return getProvider().getTitle();
    }

    @Override
    public boolean isSupported(@NotNull RepoRef repo, @NotNull DiffSide side) {
        return false;
    }

    @NotNull
    @Override
    public List getItems(@NotNull RepoRef repo) {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public List getItemsFor(@NotNull RepoRef repo, @NotNull ObjectId commitId) {
        return Collections.emptyList();
    }

    @Override
    public void fetchItems(@NotNull RepoRef repo, @NotNull ObjectId commitId, @NotNull LogEntry entry) {
        for (RefreshAnchor pullRequest : pullRequests.getOrDefault(repo.getPath(), Collections.emptyList())) {
            // Only pull requests whose head commit is the requested commit are described.
            if (!commitId.equals(pullRequest.getRepositoryInfo().getCommitRef().getId())) {
                continue;
            }
            // Two line breaks separate a pull request from text already in the entry, so the first
            // one on an empty entry starts at the top.
            if (entry.getLength() > 0) {
                entry.appendLines(2);
            }
            entry.appendBold("#" + pullRequest.getNumber() + " " + pullRequest.getName());
            // Comments are written only for repositories that are a Model.
            if (repo instanceof Model model) {
                writeComments(model, pullRequest, entry);
            }
        }
    }

    /** Writes the comments of the pull request, read from its site; a provider that reads none writes nothing. */
    protected void writeComments(@NotNull Model model, @NotNull RefreshAnchor pullRequest, @NotNull LogEntry entry) {
    }

    @Nullable
    @Override
    public String getLink(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef) {
        return null;
    }

    @Override
    public boolean hasItem(@NotNull RepoRef repo, @NotNull ObjectId commitId) {
        return false;
    }

    @Override
    public boolean isEditable(@NotNull RepoRef repo, @NotNull ObjectId commitId) {
        return false;
    }

    @Override
    public boolean canOpen(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef) {
        return false;
    }

    @Override
    public boolean isSelectable(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef) {
        return false;
    }

    @Override
    public boolean isVisible(@NotNull RepoRef repo, @NotNull ReviewEntryRef entryRef) {
        return false;
    }

    @NotNull
    @Override
    public final List findMatches(@NotNull RepoRef repo, @NotNull CommitChange change) {
        // The commit menu actions come from createActions, and only for Model repositories.
        return repo instanceof Model model ? createActions(model, change) : Collections.emptyList();
    }

    @Override
    public boolean canHandleAll(@NotNull RepoRef repo, @NotNull List entryRefs) {
        return false;
    }

    @Override
    public void addObserver(@NotNull SourceChangeListener listener) {
        changeListeners.add(listener);
    }

    @NotNull
    @Override
    public List getItemsForHandle(@NotNull ReviewTarget target, @NotNull DiffSide side) {
        return Collections.emptyList();
    }

    @Override
    public boolean drawItem(@NotNull RepoRef repo, int x, int y, int width, PaintContext element, GC gc, ColorLookup colors) {
        return false;
    }

    @Override
    public boolean paintItem(@NotNull ServiceContext context, @NotNull PaintContext element) {
        return false;
    }

    @Override
    public boolean paintItemWith(@NotNull ServiceContext context, @NotNull PaintContext element, @NotNull MenuBuilder menu) {
        return false;
    }

    @Override
    public boolean dispatchEvent(@NotNull ServiceContext context, @NotNull Object data, int line, int column, @NotNull MenuBuilder menu, boolean keyboard) {
        return false;
    }

    @Override
    public boolean isLoaded(@NotNull RepoRef repo) {
        // A repository counts as loaded as soon as bind has kept a site for its path.
        return handles(repo);
    }

    @Override
    public boolean checkRange(@NotNull RepoRef repo, @NotNull Branch ref, @Nullable Branch otherRef) {
        return false;
    }

    @Override
    public boolean checkRangeFor(@NotNull ServiceContext context, @NotNull Branch ref, @Nullable Branch otherRef) {
        return false;
    }

    @Override
    public void applyChanges(@NotNull ServiceContext context, @NotNull List lines, @NotNull FontResolver fonts, @NotNull RenderTarget target) {
    }

    @Nullable
    @Override
    public List getMatches(@NotNull ServiceContext context, @NotNull CommitChange change) {
        return null;
    }

    @Override
    public String getCommitUrl(@NotNull Model model, @NotNull CommitChange change, @NotNull Set ids) {
        return null;
    }

    @Override
    public boolean matchesName(@NotNull RepoRef repo, @NotNull String url) {
        return false;
    }

    final boolean bind(@NotNull RepoRef repository, @Nullable SiteIndex site) {
        // A null site and a site with no accepted URL are treated alike, so either one unbinds the
        // path.
        final SiteIndex owned = site != null && ownsAny(site) ? site : null;
        final Path path = repository.getPath();
        // put and remove both return the previous site, so old is compared with the new one: a
        // first bind with an accepted site gives null versus the site and fires; repeating it with
        // an equal site fires nothing; a later bind with null removes it and fires again.
        final SiteIndex old = owned != null ? sites.put(path, owned) : sites.remove(path);
        if (!Objects.equals(old, owned)) {
            listeners.fire(this);
        }
        return owned != null;
    }

    private boolean ownsAny(@NotNull SiteIndex site) {
        for (SiteEntry entry : site.getSites()) {
            final Location url = entry.getSite().getUrl();
            // Sites without a URL are skipped.
            if (url != null && accepts(url)) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the comment to add to a pull request, e.g. "Pull Request" and "pull request". */
    @NotNull
    protected static PullRequestCommentDialog commentDialog(@NotNull String requestTitle, @NotNull String requestTerm, @NotNull AppServices services,
                                                            @NotNull UiContext uiContext) {
        // For requestTitle "Pull Request" both titles read "Comment Pull Request"; the dialog is
        // parented on the repository store's view.
        return new PullRequestCommentDialog("sgProviderPullRequestComment", "Comment " + requestTitle, "Comment " + requestTitle,
                                            "Enter the comment to add to the " + requestTerm + ".", "Comment",
                                            services.getRepoStore().getView().getDialogParent(), "provider.pullRequestComment", uiContext);
    }

    /** Asks for the optional comment that rejecting a pull request sends to its author. */
    @NotNull
    protected static PullRequestCommentDialog rejectDialog(@NotNull Provider names, @NotNull AppServices services, @NotNull UiContext uiContext) {
        // For action label "Decline" and request title "Pull Request" the dialog title reads
        // "Decline Pull Request", and the action label also names the confirming button.
        return new PullRequestCommentDialog("sgProviderPullRequest" + names.getActionLabel(), names.getActionLabel() + " " + names.getRequestTitle(),
                                            names.getActionLabel() + " " + names.getRequestTitle(),
                                            "Enter an optional comment which will be sent to the author of the " + names.getRequestTerm() + ".",
                                            names.getActionLabel(), services.getRepoStore().getView().getDialogParent(), "provider.pullRequestReject", uiContext);
    }

    /** A menu command that runs the action. */
    @NotNull
    protected static Command command(@NotNull String title, @NotNull Runnable action) {
        // An anonymous Command whose execute only runs the given action.
        return new Command(title) {
            @Override
            protected void execute() {
                action.run();
            }
        };
    }
}
