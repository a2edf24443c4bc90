/*
 * Keeps one review cache per repository and answers the review UI from it. loadReviews fills that
 * cache with pull requests, version commits and comments, then notifies `listeners`. The query
 * methods turn the cache into markers, pull-request tree nodes, per-commit comment lists, detail
 * text, drawn comment rows and context-menu commands. Nearly every method first calls
 * getReviewCache, which returns null when reviews are unlicensed or nothing was loaded, and then
 * does nothing. Comment add, edit, reply and delete go through dialogs or a background task, whose
 * callbacks receive this provider.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.norterex.HeaderStyle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Review support for pull requests: markers, review nodes, comments and their actions.
 */
public class PullRequestReviewProvider implements ReviewFeature, ReviewMarkerSource {
    /**
     * Shared logger for the debug pull-request listing in buildReviewNodes, the load error in
     * loadReviews and the reply-threading warnings in buildLineComments.
     */
    private static final Logger log = LoggerFactory.getLogger("norterex.review");

    /**
     * Marker category that notifyTarget attaches to every marker and that resolveRefSpec returns
     * for this provider's view type.
     */
    private static final LogRefCategory viewKind =
            LogRefCategory.create("Pull Requests", "review-prs://", true);

    private static final TextHighlighter textTruncator = TextHighlighter.DEFAULT;
    /**
     * Read once when the class loads; when true, drawItem puts "(id) " before each comment's text.
     */
    private static final boolean showCommentIds =
            LicenseSettings.getBoolean("review.comment.showId", false);

    /**
     * Supplies the license check, the date format, the colors and the provider key used for the
     * comment dialogs.
     */
    final ReviewContext context;
    /**
     * Holds one ReviewCache per repository. getReviewCache and storeComment read it with
     * findThread, and loadReviews replaces an entry with storeThread.
     */
    private final ThreadStore reviewCacheStore;
    /**
     * Gives the log refresher for a repository. Methods that build commands or open dialogs return
     * early when no refresher is registered.
     */
    private final RefresherRegistry repositoryRegistry;
    final ActionEnvironment environment;
    private final LineRenderer commentRenderer;
    /**
     * Created once per provider. resolveRefSpec compares by identity, so only this instance maps
     * to viewKind, and it is the one applyItems hands to the collector.
     */
    private final RefSpec reviewViewType;
    /**
     * Notified at the end of every licensed loadReviews call. addListener and addChangeListener
     * both add to it, and each access synchronizes on the object itself.
     */
    private final ChoiceState listeners;
    /**
     * Notified by setShowOutdated. Filled through addRepositoryListener.
     */
    private final ChoiceState sharedListeners;
    /**
     * When false, buildReviewNodes hides closed pull requests that are neither involved nor
     * watched, and notifyTarget adds no markers for closed pull requests.
     */
    private boolean showOutdated;
    /**
     * Must be set through setNavigator before matchesName resolves a version link, because
     * matchesName calls it without a null check.
     */
    private Navigator navigator;

    /**
     * Creates the review nodes for the pull requests of the given thread, reusing
     * already existing nodes and version nodes where possible.
     */
    public static List buildReviewNodes(
        @NotNull ReviewThread thread,
        @NotNull Set existingEntries,
        ThreadResolver resolver,
        boolean showClosed
    ) {
        // Indexes the previous nodes by pull-request key so a rebuild reuses them and keeps their
        // identity. Entries that are not ReviewNode are ignored, and for a duplicate key the last
        // node wins.
        Map<Object, ReviewNode> existingNodes = new HashMap<>();
        for (ReviewEntry entry : (Set<ReviewEntry>) existingEntries) {
            if (entry instanceof ReviewNode) {
                ReviewNode node = (ReviewNode) entry;
                existingNodes.put(node.getEntry().getKey(), node);
            }
        }

        // Works on a fresh copy, so removeIf drops entries without touching the collection the
        // thread returned.
        Collection<PullRequest> candidates = new ArrayList<>(thread.getPullRequests(true));
        // Removes a pull request only if all four conditions hold. For example, with showClosed
        // false, a closed pull request that is watched still stays.
        candidates.removeIf(
            pullRequest -> !showClosed
                && pullRequest.isClosed()
                && !pullRequest.isInvolved()
                && !pullRequest.isWatched()
        );
        // Orders by closed flag, then involved, then watched, then update date, creation date,
        // head ref name, base ref name, and finally source key name. Each later key only breaks
        // ties of the earlier ones.
        List<PullRequest> pullRequests = Lists.sorted(candidates, (Comparator<PullRequest>) (first, second) -> {
            // The negation reverses the boolean order for the closed flag only; the involved and
            // watched flags use compareBooleans as it is.
            int closed = -Comparators.compareBooleans(first.isClosed(), second.isClosed());
            if (closed != 0) {
                return closed;
            }
            int involved = Comparators.compareBooleans(first.isInvolved(), second.isInvolved());
            if (involved != 0) {
                return involved;
            }
            int watched = Comparators.compareBooleans(first.isWatched(), second.isWatched());
            if (watched != 0) {
                return watched;
            }
            int updated = Comparators.compare(first.getUpdateDate(), second.getUpdateDate());
            if (updated != 0) {
                return updated;
            }
            int created = Comparators.compare(first.getCreationDate(), second.getCreationDate());
            if (created != 0) {
                return created;
            }
            int head = Comparators.compare(first.getHeadRef().getName(), second.getHeadRef().getName());
            if (head != 0) {
                return head;
            }
            int base = Comparators.compare(first.getBaseRef().getName(), second.getBaseRef().getName());
            if (base != 0) {
                return base;
            }
            return Comparators.compare(
                (Comparable) first.getSource().getKey().getName(),
                (Comparable) second.getSource().getKey().getName()
            );
        });

        // The guard keeps the per-request string concatenation from running unless debug logging
        // is on.
        if (log.isDebugEnabled()) {
            log.debug("Pull requests:");
            for (PullRequest pullRequest : pullRequests) {
                log.debug(pullRequest.getKey() + ";" + pullRequest.getHeadRef() + ";" + pullRequest.getBaseRef()
                    + ";" + pullRequest.getSource() + ";" + pullRequest.getState());
            }
        }

        List<ReviewNode> nodes = new ArrayList<>();
        for (PullRequest pullRequest : pullRequests) {
            // An existing node gets the fresh PullRequest object, so its identity in the tree
            // survives. A node is created only for keys that were not seen before.
            ReviewNode node = existingNodes.get(pullRequest.getKey());
            if (node == null) {
                node = new ReviewNode(pullRequest, resolver);
            } else {
                node.setPullRequest(pullRequest);
            }
            nodes.add(node);

            List<ReviewVersionNode> children = new ArrayList<>();
            // Version children are matched by version key, the same way pull-request nodes are
            // matched by key above.
            Map<Object, ReviewVersionNode> existingChildren = new HashMap<>();
            for (ReviewChild child : (List<ReviewChild>) node.getChildren()) {
                if (child instanceof ReviewVersionNode) {
                    ReviewVersionNode versionNode = (ReviewVersionNode) child;
                    existingChildren.put(versionNode.getVersionKey(), versionNode);
                }
            }

            for (VersionKey versionKey : pullRequest.getVersions()) {
                ReviewVersionNode existing = existingChildren.get(versionKey);
                ReviewVersionNode versionNode;
                // A version node is reused only when its closed state still equals the pull
                // request's, because the closed state is a constructor argument. A reused node
                // also receives the current resolver.
                if (existing != null && existing.isClosed() == pullRequest.isClosed()) {
                    versionNode = existing;
                    versionNode.setResolver(resolver);
                } else {
                    versionNode = new ReviewVersionNode(versionKey, pullRequest.isClosed(), resolver);
                }
                children.add(versionNode);
            }
            // Replaces the child list entirely. Versions the pull request no longer lists, and any
            // children that are not version nodes, drop out.
            node.setChildren(children);
        }
        return nodes;
    }

    public PullRequestReviewProvider(
        @NotNull ReviewContext context,
        @NotNull ThreadStore cacheStore,
        @NotNull RefresherRegistry registry,
        @NotNull ActionContext actionContext,
        @NotNull AppContext appContext
    ) {
        // A fresh instance per provider; its identity, not its content, is what resolveRefSpec
        // checks.
        reviewViewType = RefSpec.empty();
        listeners = new ChoiceState();
        sharedListeners = new ChoiceState();

        this.context = context;
        this.reviewCacheStore = cacheStore;
        this.repositoryRegistry = registry;
        this.environment = actionContext.getEnvironment();
        // Used only by applyChanges to render comment lists.
        this.commentRenderer = new LineRenderer(actionContext, appContext, this.context);
    }

    /**
     * Looks up the cache through the commit's model and scans its overlays. Only
     * PullRequestVersion overlays produce a marker, and each such overlay adds at most one. Each
     * marker is anchored at its pull request and placed on the overlay's object id.
     */
    @Override
    public void notifyTarget(@NotNull CommitId commit, @NotNull MarkerSink sink) {
        ReviewCache cache = getReviewCache(commit.getModel());
        if (cache == null) {
            return;
        }

        Map<ObjectId, OverlapProvider> overlays = cache.getOverlays();
        for (ObjectId objectId : overlays.keySet()) {
            OverlapProvider overlap = overlays.get(objectId);
            if (!(overlap instanceof PullRequestVersion)) {
                continue;
            }

            PullRequestVersion version = (PullRequestVersion) overlap;
            PullRequest pullRequest = version.getPullRequest();

            // isVisibleFor requires the commit to be one of the pull request's source or target
            // ids and also to appear in the cache's reviewers or dirty set. matchesName adds to
            // the dirty set.
            if (!isVisibleFor(pullRequest, objectId, cache)) {
                continue;
            }

            if (pullRequest.isClosed() && !showOutdated) {
                continue;
            }

            sink.addMarker(ReviewAnchors.forPullRequest(pullRequest), objectId, viewKind, null);
        }
    }

    /**
     * Only pull-request tree nodes resolve to an anchor; version nodes and comment entries give
     * null.
     */
    @Override
    @Nullable
    public Anchor resolveAnchor(@NotNull RepoRef repoRef, @NotNull ReviewEntry entry) {
        if (entry instanceof ReviewNode) {
            ReviewNode node = (ReviewNode) entry;
            return ReviewAnchors.forPullRequest(node.getEntry());
        }

        return null;
    }

    /**
     * An identity check, so a different RefSpec with the same content still yields null.
     */
    @Override
    @Nullable
    public LogRefCategory resolveRefSpec(@NotNull RepoRef repoRef, @NotNull RefSpec viewType) {
        if (viewType == reviewViewType) {
            return viewKind;
        }
        return null;
    }

    /**
     * Rebuilds the pull-request tree from the cached thread, reusing nodes from existingEntries.
     * showOutdated is passed as showClosed.
     */
    @NotNull
    @Override
    public List collectItems(
        @NotNull RepoRef repoRef,
        @NotNull Set refs,
        @NotNull NoteRefs noteRefs,
        @NotNull Set existingEntries
    ) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return Collections.emptyList();
        }

        // Reading showOutdated under this monitor pairs with the locked write in setShowOutdated.
        synchronized(this) {
            return buildReviewNodes(cache.getThread(), existingEntries, cache.getResolver(), showOutdated);
        }
    }

    /**
     * Clears the decorator of every tracked ref renderer in the snapshot, without any cache or
     * license check.
     */
    @Override
    public void handleEvent(@NotNull RepositorySnapshot snapshot) {
        List<BadgeRenderer> renderers = snapshot.getTrackedRefs();
        for (BadgeRenderer renderer : renderers) {
            renderer.setDecorator(null);
        }
    }

    /**
     * Registers each ReviewNode in the list under reviewViewType and skips every other item.
     * Nothing is registered when there is no cache.
     */
    @Override
    public void applyItems(@NotNull RepoRef repoRef, @NotNull List list, @NotNull ReviewCollector collector) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return;
        }

        for (Object o : list) {
            if (!(o instanceof ReviewNode)) {
                continue;
            }
            collector.add(reviewViewType, (ReviewEntry) o);
        }
    }

    @Nullable
    @Override
    public ReviewAction createReviewAction(
        @NotNull RepoRef repoRef,
        @NotNull ReviewChild child,
        @NotNull Set ids,
        @NotNull Set selected
    ) {
        return null;
    }

    /**
     * Flattens the cache into one list: first every commit's file-level comment list, then every
     * line-comment list per version and path. Within each part the order follows the maps' key
     * iteration.
     */
    @NotNull
    @Override
    public List getItems(@NotNull RepoRef repoRef) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return Collections.emptyList();
        }

        Map reviews = cache.getReviews();
        KeyedListRegistry index = cache.getIndex();
        List nodes = new ArrayList<>();
        for (ObjectId objectId : (Set<ObjectId>) reviews.keySet()) {
            nodes.addAll((Collection) reviews.get(objectId));
        }

        for (ObjectId version : (Set<ObjectId>) index.allKeys()) {
            for (FilePath path : (Set<FilePath>) index.getSubKeys(version)) {
                List comments = index.getList(version, path);
                nodes.addAll(comments);
            }
        }

        return nodes;
    }

    /**
     * Returns the commit's file-level comments first. Its line comments from all files are then
     * appended as a single ReviewSection, only when there is at least one.
     */
    @NotNull
    @Override
    public List getItemsFor(@NotNull RepoRef repoRef, @NotNull ObjectId commitId) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return Collections.emptyList();
        }

        List nodes = new ArrayList<>(getFileComments(commitId, cache));

        // getFileNodes repeats the cache lookup and returns the commit's line comments across
        // every path.
        List lineComments = getFileNodes(repoRef, commitId);
        if (lineComments.size() > 0) {
            ReviewSection section = new ReviewSection(lineComments);
            nodes.add(section);
        }

        return nodes;
    }

    /**
     * Writes the detail text for a commit. For each pull request containing the commit, it writes
     * the header and version list, then each version's title and description. After that it writes
     * the commit's file-level comments, each under its own header.
     */
    @Override
    public synchronized void fetchItems(
        @NotNull RepoRef repoRef,
        @NotNull ObjectId commitId,
        @NotNull LogEntry entry
    ) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return;
        }

        final ReviewThread thread = cache.getThread();
        final ThreadResolver resolver = cache.getResolver();
        // getBatchesFor selects pull requests that list the commit among their source or target
        // ids, sorted by PullRequestOrder.DEFAULT.
        for (PullRequest pullRequest : (List<PullRequest>) getBatchesFor(commitId, thread)) {
            writeReviewDetails(repoRef, pullRequest, entry, commitId, resolver);
            for (VersionKey versionKey : pullRequest.getVersions()) {
                entry.addLineBreaks(2);
                writeCommentDetails(versionKey, entry, resolver);
            }
        }

        List comments = getFileComments(commitId, cache);
        if (comments.isEmpty()) {
            return;
        }

        for (ReviewDetail comment : (List<ReviewDetail>) comments) {
            entry.addLineBreaks(2);

            boolean printed = TextWriter.writeHeader(
                comment,
                entry,
                context.getSettings().getDateFormat(),
                HeaderStyle.PRIMARY,
                HeaderStyle.SECONDARY
            );

            // writeHeader's result decides whether the comment body is written, so a comment whose
            // header was not printed appears with neither header nor body.
            if (printed) {
                entry.addLineBreaks(1);
                comment.writeTo(entry);
            }
        }
    }

    /**
     * Line comments of one commit, concatenated over all file paths the index holds for it. Empty
     * when there is no cache.
     */
    @NotNull
    public List getFileNodes(@NotNull RepoRef repoRef, @NotNull ObjectId commitId) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return Collections.emptyList();
        }

        return getLineComments(commitId, cache);
    }

    /**
     * Only comment nodes have a link, and it is the name of the comment's id; everything else
     * gives null.
     */
    @Override
    @Nullable
    public String getLink(@NotNull RepoRef repoRef, @NotNull ReviewEntryRef entryRef) {
        if (getReviewCache(repoRef) == null) {
            return null;
        }

        if (entryRef instanceof ReviewCommentNode) {
            ReviewCommentNode comment = (ReviewCommentNode) entryRef;
            CommentData commentData = comment.getCommentData();
            return commentData.getId().getName();
        }

        return null;
    }

    /**
     * True whenever the repository has a cache; the commit id is not consulted.
     */
    @Override
    public boolean hasItem(@NotNull RepoRef repoRef, @NotNull ObjectId commitId) {
        return getReviewCache(repoRef) != null;
    }

    /**
     * When a cache exists, this opens the add-comment dialog for the commit with no file or line
     * as a side effect, then returns true.
     */
    @Override
    public boolean isEditable(@NotNull RepoRef repoRef, @NotNull ObjectId commitId) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        addComment(commitId, null, null, repoRef);
        return true;
    }

    /**
     * Returns a single add-comment command for the commit, with no path or line. The list is empty
     * when there is no cache or no refresher. The change must carry a commit id, which
     * Assertions.notNull enforces.
     */
    @NotNull
    @Override
    public List findMatches(@NotNull RepoRef repoRef, @NotNull CommitChange change) {
        if (getReviewCache(repoRef) == null) {
            return Collections.emptyList();
        }

        LogGraphRefresher refresher = repositoryRegistry.get(repoRef);
        if (refresher == null) {
            return Collections.emptyList();
        }

        ObjectId commitId = Assertions.notNull(change.getCommitId());
        Command action = createAddCommentAction(commitId, null, null, refresher);
        return Collections.singletonList(action);
    }

    /**
     * Picks the comment nodes out of the list and starts their background deletion. Returns true
     * whenever a cache exists, including when the list held no comments.
     */
    @Override
    public boolean canHandleAll(@NotNull RepoRef repoRef, @NotNull List list) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        List<ReviewCommentNode> comments = new ArrayList<>();
        for (ReviewEntryRef entryRef : (List<ReviewEntryRef>) list) {
            if (entryRef instanceof ReviewCommentNode) {
                ReviewCommentNode comment = (ReviewCommentNode) entryRef;
                comments.add(comment);
            }
        }

        if (comments.isEmpty()) {
            return true;
        }

        deleteComments(repoRef, comments);
        return true;
    }

    /**
     * For a comment node, opens the edit dialog and returns true; any other entry gives false.
     */
    @Override
    public boolean canOpen(@NotNull RepoRef repoRef, @NotNull ReviewEntryRef entryRef) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        if (entryRef instanceof ReviewCommentNode) {
            ReviewCommentNode comment = (ReviewCommentNode) entryRef;
            editComment(repoRef, comment);
            return true;
        }

        return false;
    }

    /**
     * Only comment nodes are selectable, and only while a cache exists.
     */
    @Override
    public boolean isSelectable(@NotNull RepoRef repoRef, @NotNull ReviewEntryRef entryRef) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        return entryRef instanceof ReviewCommentNode;
    }

    /**
     * For a selectable comment, opens the reply dialog and returns true.
     */
    @Override
    public boolean isVisible(@NotNull RepoRef repoRef, @NotNull ReviewEntryRef entryRef) {
        if (!isSelectable(repoRef, entryRef)) {
            return false;
        }

        replyToComment(repoRef, (ReviewCommentNode) entryRef);
        return true;
    }

    /**
     * The wrapper ignores the event's source and always reports this provider. addChangeListener
     * registers the same wrapper into the same `listeners`.
     */
    @Override
    public void addListener(@NotNull SourceChangeListener listener) {
        registerListener(source -> listener.notifyChanged(PullRequestReviewProvider.this));
    }

    /**
     * Registers nothing, so listeners given here are never notified.
     */
    @Override
    public void addObserver(@NotNull SourceChangeListener listener) {
    }

    /**
     * Returns the index's line-comment list for the target commit and file. The side argument is
     * not used here; isSupported already restricts support to the right side.
     */
    @NotNull
    @Override
    public List getItemsForHandle(@NotNull ReviewTarget target, @NotNull DiffSide side) {
        ReviewCache cache = getReviewCache(target.getRepoRef());
        if (cache == null) {
            return Collections.emptyList();
        }

        ReviewTargetId targetId = target.getTargetId();
        if (targetId == null) {
            return Collections.emptyList();
        }

        List actions = cache.getIndex().getList(targetId.getCommitId(), target.getFilePath());
        return actions;
    }

    /**
     * Builds the context menu for a comment node. Reply is always enabled, a separator follows,
     * Edit is enabled only for the user's own comments, and Delete is added without setting an
     * enabled flag.
     */
    @Override
    public boolean paintItemWith(
        @NotNull ServiceContext serviceContext,
        @NotNull PaintContext element,
        @NotNull MenuBuilder menu
    ) {
        if (getReviewCache(serviceContext.getProvider()) == null) {
            return false;
        }
        if (element instanceof ReviewCommentNode) {
            final ReviewCommentNode node = (ReviewCommentNode) element;

            menu.add(
                setEnabledFlag(
                    new ReplyAction(this, Translations.translate("Reply"), serviceContext, node),
                    true
                )
            );

            menu.addSeparator();

            menu.add(
                setEnabledFlag(
                    new EditAction(this, Translations.translate("Edit Comment"), serviceContext, node),
                    node.isOwn()
                )
            );

            menu.add(new DeleteAction(this, Translations.translate("Delete Comment"), node, serviceContext));
            return true;
        }
        return false;
    }

    /**
     * Adds one add-comment command for the clicked file and line of the target's commit. The
     * object must be a ReviewTarget, since it is cast without a check, and a target without an id
     * adds nothing.
     */
    @Override
    public boolean dispatchEvent(
        @NotNull ServiceContext serviceContext,
        @NotNull Object o,
        int line,
        int column,
        @NotNull MenuBuilder menu,
        boolean z
    ) {
        if (getReviewCache(serviceContext.getProvider()) == null) {
            return false;
        }

        LogGraphRefresher refresher = repositoryRegistry.get(serviceContext.getProvider());
        if (refresher == null) {
            return false;
        }

        ReviewTarget target = (ReviewTarget) o;
        ReviewTargetId targetId = target.getTargetId();
        if (targetId == null) {
            return false;
        }

        // The int line is boxed to Integer here, so line-level commands always carry a line, while
        // commit-level ones pass null.
        ObjectId commitId = targetId.getCommitId();
        FilePath path = target.getFilePath();
        LoggerFactory.getLogger("norterex.hostingprovider").debug("Distributed Reviews addPreviewCreateAction");
        menu.add(
            createAddCommentAction(commitId, path, line, refresher)
        );
        return true;
    }

    /**
     * Draws one comment row. The shortened comment text starts at x plus the reply indent, and the
     * author and date info is right-aligned. A resolved comment gets a strike-through across the
     * drawn text.
     */
    @Override
    public boolean drawItem(
        @NotNull RepoRef repoRef,
        int x,
        int y,
        int width,
        PaintContext element,
        GC gc,
        ColorLookup colors
    ) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        if (element instanceof ReviewCommentNode) {
            ReviewCommentNode node = (ReviewCommentNode) element;
            CommentData commentData = node.getCommentData();
            // Comments with the local flag use their own foreground color key.
            Color foreground = colors.getColor(
                node.isLocal() ? "comment.textLocalForeground" : "comment.textForeground"
            );

            StringBuilder builder = new StringBuilder();
            if (showCommentIds) {
                builder.append("(");
                builder.append(commentData.getId().getValue());
                builder.append(") ");
            }

            // Markup is stripped and newlines become spaces, so the whole comment fits one drawn
            // row.
            String content = StringUtil.stripMarkup(commentData.getText());
            content = content.replace("\n", " ");
            builder.append(content);

            // Yields "creator at date" and, when an update exists, appends ", last updated by name
            // at date", using the configured date format.
            String creation = commentData.getCreator().getName() +
                " at " +
                context.getSettings().getDateFormat().format(commentData.getCreator().getDate());

            PersonIdent lastUpdate = commentData.getLastUpdate();
            if (lastUpdate != null) {
                creation += ", last updated by " + lastUpdate.getName() +
                    " at " +
                    context.getSettings().getDateFormat().format(lastUpdate.getDate());
            }

            int creationWidth = gc.textExtent(creation).x;
            String text = builder.toString();
            // Text room is the row width minus the info width minus a 20 pixel gap. For example,
            // width 500 and info width 180 leave 300 pixels for the truncated text.
            String shortened = textTruncator.truncate(text, width - creationWidth - 20, gc);
            gc.setForeground(foreground);

            int textStart = x;
            // depthOf adds 20 pixels per ancestor, so a reply to a reply starts 40 pixels right of
            // x.
            int depth = depthOf(node);
            int indentedStart = textStart + depth;

            gc.drawString(shortened, indentedStart, y, true);
            // Right-aligning puts the info's end exactly at x + width.
            gc.drawString(creation, x + width - creationWidth, y, true);
            if (node.isResolved()) {
                // The strike line runs at half the text height, from the indented start to the end
                // of the shortened text's measured width.
                Point textExtent = gc.textExtent(shortened);
                int end = indentedStart + textExtent.x;
                int middle = y + textExtent.y / 2;
                gc.drawLine(indentedStart, middle, end, middle);
            }

            return true;
        }

        return false;
    }

    /**
     * Activating a comment opens the edit dialog for the user's own comments and the reply dialog
     * for anyone else's.
     */
    @Override
    public boolean paintItem(@NotNull ServiceContext serviceContext, @NotNull PaintContext element) {
        if (getReviewCache(serviceContext.getProvider()) == null) {
            return false;
        }

        if (element instanceof ReviewCommentNode) {
            ReviewCommentNode node = (ReviewCommentNode) element;
            if (node.isOwn()) {
                editComment(serviceContext.getProvider(), node);
            } else {
                replyToComment(serviceContext.getProvider(), node);
            }

            return true;
        }

        return false;
    }

    /**
     * Review items are offered only on the right side of a diff, and only while the repository has
     * a cache.
     */
    @Override
    public boolean isSupported(@NotNull RepoRef repoRef, @NotNull DiffSide side) {
        return side == DiffSide.RIGHT && getReviewCache(repoRef) != null;
    }

    @Override
    public String getKindName(@NotNull RepoRef repoRef) {
        return "Pull Request";
    }

    @Override
    public boolean isLoaded(@NotNull RepoRef repoRef) {
        return getReviewCache(repoRef) != null;
    }

    /**
     * The answer depends only on whether ref is replaceable; otherRef is not consulted.
     */
    @Override
    public boolean checkRange(@NotNull RepoRef repoRef, @NotNull Branch ref, @Nullable Branch otherRef) {
        if (getReviewCache(repoRef) == null) {
            return false;
        }

        return ref.isReplaceable();
    }

    /**
     * Renames via ReviewRefRenamer, using otherRef when given and ref otherwise. Returns true
     * whenever a cache exists.
     */
    @Override
    public boolean checkRangeFor(
        @NotNull ServiceContext serviceContext,
        @NotNull Branch ref,
        @Nullable Branch otherRef
    ) {
        if (getReviewCache(serviceContext.getProvider()) == null) {
            return false;
        }

        RefName current = otherRef != null ? otherRef : ref;
        ReviewRefRenamer.replace(serviceContext.getProvider(), current, environment, context);
        return true;
    }

    /**
     * Renders the list with the refresher's current revision. Unlike its neighbours, this method
     * checks for a refresher only, not for a cache.
     */
    @Override
    public void applyChanges(
        @NotNull ServiceContext serviceContext,
        @NotNull List list,
        @NotNull FontResolver fonts,
        @NotNull RenderTarget target
    ) {
        LogGraphRefresher refresher = repositoryRegistry.get(serviceContext.getProvider());
        if (refresher == null) {
            return;
        }

        this.commentRenderer.render(list, fonts, refresher.getCurrentLog().getRevision(), target);
    }

    @Nullable
    @Override
    public List getMatches(@NotNull ServiceContext serviceContext, @NotNull CommitChange change) {
        return null;
    }

    @Nullable
    @Override
    public String getCommitUrl(@NotNull Model model, @NotNull CommitChange change, @NotNull Set set) {
        return null;
    }

    /**
     * Handles the version links that writeReviewDetails emits, of the form prefix + "<pull request
     * key>;<version hash>". Splitting the remainder on ";" gives the key at position 0 and the
     * hash at 1, so a link without ";" fails at split.get(1).
     */
    @Override
    public boolean matchesName(@NotNull RepoRef repoRef, @NotNull String url) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return false;
        }

        String navigationPrefix = "norterex://selectPullRequestVersion?";
        if (url.startsWith(navigationPrefix)) {
            String target = url.substring(navigationPrefix.length());
            List<String> split = StringUtil.split(target, ";", false);

            String requestedVersion = split.get(1);
            // The factory is chosen from the hash text; when none fits, the link is reported as
            // not handled.
            ObjectIdFactory idFactory = ObjectIdFactory.forName(requestedVersion);
            if (idFactory == null) {
                return false;
            }

            final CommentLocation key = CommentLocation.parse(split.getFirst(), idFactory);
            ObjectId versionId = idFactory.fromString(requestedVersion);

            final ReviewThread thread = cache.getThread();
            Object pullRequest = key != null ? thread.findPullRequest(key, true) : null;

            // A found pull request marks the version dirty, which lets isVisibleFor accept it and
            // so gives it a marker, and then selects that commit through the navigator.
            if (pullRequest != null) {
                cache.markDirty(versionId);
                navigator.navigate(new NavigationRequest(versionId, null, SelectionMode.SET));
            }

            // Any link with the prefix counts as handled once a factory was found, even when no
            // pull request matched.
            return true;
        }

        return false;
    }

    @Override
    public boolean hasReview(@NotNull RepoRef repoRef) {
        return getReviewCache(repoRef) != null;
    }

    @Override
    public void addChangeListener(SourceChangeListener listener) {
        registerListener(source -> listener.notifyChanged(PullRequestReviewProvider.this));
    }

    @Override
    public void addRepositoryListener(SourceChangeListener listener) {
        registerSharedListener(source -> listener.notifyChanged(PullRequestReviewProvider.this));
    }

    /**
     * Passes the given input to the review cache of its repository if {@code store} is set.
     *
     * @return {@code store}
     */
    public final boolean storeComment(@NotNull OverlapInput input, boolean store) {
        // A ServiceContext is built only to derive the provider key for the cache lookup. Unlike
        // getReviewCache, this path does not check the license.
        ServiceContext serviceContext = ServiceContext.create(
            input.getRepoRef(),
            input.getRepository().getRemoteInfo(),
            input.getIdFactory()
        );
        ReviewCache cache = (ReviewCache) reviewCacheStore.findThread(serviceContext.getProvider());
        // With store false or no cache, nothing is passed on. The flag is returned unchanged
        // either way.
        if (store && cache != null) {
            cache.storeComment(input);
        }

        return store;
    }

    /**
     * Loads the pull requests and review comments of the given repository into the review cache
     * and notifies the listeners.
     */
    public boolean loadReviews(
        @NotNull CommitId commit,
        @NotNull PooledRepository repository,
        boolean reload,
        boolean result
    ) throws GitException {
        // Unlicensed calls return false before touching the cache or any listener.
        if (!context.getLicenseInfo().isReviewLicensed()) {
            return false;
        }

        Repository2 gitRepository = repository.getRepository();
        HostingExtension extension = HostingReviews.getExtension(gitRepository);

        // A repository without a hosting extension turns the result false but still falls through
        // to the listener notification below.
        result &= extension != null;
        if (extension != null) {
            // Filled only after the new cache is constructed. For each pull request, it receives
            // the first source or target id that exists locally.
            Set<ObjectId> heads = new HashSet<>();

            try {
                PersonIdent identity = repository.getIdentity();
                // extractResolved and extractOutdated below remove the records they take from this
                // collection, so it is consumed in place.
                Collection comments = HostingReviews.queryRecords(
                    null,
                    null,
                    null,
                    Collections.emptySet(),
                    null,
                    gitRepository
                );

                final CommentStore store = CommentStore.load(gitRepository);
                ReviewCommentContext commentContext = new ReviewCommentContext(store);
                Set<RefPair> refPairs = new HashSet<>();

                // One RefPair for each branch head of the commit's model, pairing the head id with
                // its branch.
                Map map = commit.getBranchHeads();
                for (Object o : map.keySet()) {
                    Branch ref = (Branch) o;
                    Object head = map.get(ref);
                    RefPair pair = new RefPair((ObjectId) head, ref);
                    refPairs.add(pair);
                }

                // The order matters here. Resolved records are taken first, because
                // extractOutdated looks for replies whose parent key belongs to a resolved record.
                // The thread is built from both sets, and only the records left over become
                // comments.
                Set<ReviewAuthorRecord> resolved = new HashSet<>();
                resolved.addAll(extractResolved(comments));
                resolved.addAll(extractOutdated(comments, resolved));

                ReviewThread thread = ReviewThread.create(
                    resolved,
                    identity,
                    refPairs,
                    gitRepository
                );
                ReviewCache oldCache = (ReviewCache) reviewCacheStore.findThread(commit.getModel());
                // Passing the old cache's attributes and index lets unchanged CommentData and
                // comment nodes be reused instead of rebuilt.
                Map attributes = oldCache != null ? oldCache.getAttributes() : new HashMap();

                Map commentsById = buildCommentMap(
                    comments,
                    attributes,
                    gitRepository.getRefMap()
                );
                // Comments without a file path become per-commit entries; those with both a path
                // and a line go into the line index below.
                Map fileComments = buildCommentNodes(
                    commentsById.values(),
                    store,
                    identity,
                    commentContext
                );
                KeyedListRegistry lineComments = buildLineComments(
                    commentsById.values(),
                    store,
                    identity,
                    commentContext,
                    oldCache != null ? oldCache.getIndex() : null
                );
                ReviewCache newCache = new ReviewCache(thread, heads, fileComments, lineComments, commentContext, commentsById);

                // Walks source ids then target ids of every pull request, including closed ones.
                // For example, with sources [A, B] and targets [C], and only B and C present
                // locally, heads gets B and both B and C get version overlays.
                for (PullRequest pullRequest : thread.getPullRequests(true)) {
                    List<ObjectId> ids = Lists.concat(
                        pullRequest.getSourceIds(),
                        pullRequest.getTargetIds()
                    );

                    boolean head = true;
                    for (ObjectId commitId : ids) {
                        if (repository.hasCommit(commitId)) {
                            if (head) {
                                head = false;
                                heads.add(commitId);
                            }

                            CommitInfo4 info = repository.getCommitInfo(commitId);
                            newCache.putVersion(commitId, new PullRequestVersion(pullRequest, info));
                        }
                    }
                }

                // The old cache is replaced only after a successful build; on a GitException it
                // stays and the result is false.
                reviewCacheStore.storeThread(commit.getModel(), newCache);
            } catch(GitException e) {
                result = false;
                log.error(e.getMessage(), e);
            }
        }

        // Listeners are notified after every licensed load, including failed ones.
        synchronized(listeners) {
            listeners.fireChanged(this);
        }

        return result;
    }

    public synchronized boolean isShowOutdated() {
        return this.showOutdated;
    }

    /**
     * The flag is written under this provider's monitor. The shared listeners are then notified
     * outside that monitor, under their own lock.
     */
    public void setShowOutdated(boolean showOutdated) {
        synchronized(this) {
            this.showOutdated = showOutdated;
        }

        synchronized(sharedListeners) {
            sharedListeners.fireChanged(this);
        }
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Checks the license on every call, so revoking it hides all review data at once. Null means
     * unlicensed or never loaded.
     */
    @Nullable
    private synchronized ReviewCache getReviewCache(@NotNull RepoRef repoRef) {
        if (!context.getLicenseInfo().isReviewLicensed()) {
            return null;
        }

        return (ReviewCache) reviewCacheStore.findThread(repoRef);
    }

    private void registerListener(@NotNull SourceChangeListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    private void registerSharedListener(@NotNull SourceChangeListener listener) {
        synchronized(sharedListeners) {
            sharedListeners.add(listener);
        }
    }

    /**
     * The current revision selection is captured when the command is created. A null path and null
     * line mean a commit-level comment.
     */
    private Command createAddCommentAction(
        @NotNull ObjectId commitId,
        @Nullable FilePath path,
        @Nullable Integer line,
        @NotNull LogGraphRefresher refresher
    ) {
        CleanSelection selection = refresher.getCurrentLog().getRevision();
        return new AddReviewCommentAction(
            this,
            Translations.translate("Add Review Comment"),
            commitId, path, line, selection
        );
    }

    /**
     * Opens the add dialog keyed by the services provider key. AddCallback receives the commit,
     * line, path and repository. Unlike edit and reply, no refresher check happens first.
     */
    void addComment(
        ObjectId commitId,
        @Nullable FilePath path,
        @Nullable Integer line,
        @NotNull RepoRef repoRef
    ) {
        UiContext uiContext = environment.getUiContext();
        CommentDialog dialog = CommentDialog.forAdd(
            context.getServices().getProvider().getKey(),
            uiContext
        );

        dialog.open(new AddCallback(this, dialog, commitId, line, path, repoRef, uiContext));
    }

    /**
     * Deletion runs through DeleteCommentsCallback on the background runner under the task name
     * "Delete Comment". It is skipped when the repository has no refresher.
     */
    final void deleteComments(
        RepoRef repoRef,
        List list
    ) {
        if (repositoryRegistry.get(repoRef) == null) {
            return;
        }

        UiContext uiContext = environment.getUiContext();
        environment.getBackgroundRunner().run(
            new DeleteCommentsCallback(this, repoRef, uiContext, list),
            new TaskOptions("Delete Comment")
        );
    }

    /**
     * The edit dialog is pre-filled with the comment's current text, and the callback receives the
     * comment's data.
     */
    private void editComment(RepoRef repoRef, ReviewCommentNode comment) {
        if (repositoryRegistry.get(repoRef) == null) {
            return;
        }

        CommentData commentData = comment.getCommentData();
        UiContext uiContext = environment.getUiContext();
        CommentDialog dialog = CommentDialog.forEdit(
            context.getServices().getProvider().getKey(),
            uiContext
        );

        dialog.setText(comment.getText());
        dialog.open(new EditCallback(this, dialog, repoRef, uiContext, commentData));
    }

    /**
     * The reply dialog starts empty. The callback receives the parent comment's data so the reply
     * can refer to it.
     */
    private void replyToComment(@NotNull RepoRef repoRef, ReviewCommentNode comment) {
        if (repositoryRegistry.get(repoRef) == null) {
            return;
        }

        CommentData commentData = comment.getCommentData();
        UiContext uiContext = environment.getUiContext();
        CommentDialog dialog = CommentDialog.forReply(
            context.getServices().getProvider().getKey(),
            uiContext
        );

        dialog.open(new ReplyCallback(this, dialog, repoRef, uiContext, commentData));
    }

    /**
     * Appends a header naming the head and base refs and the key, then the pull request's
     * description, then a "Versions" list when there is more than one version or any missing one.
     */
    private void writeReviewDetails(
        @NotNull RepoRef repoRef,
        @NotNull PullRequest pullRequest,
        @NotNull LogEntry entry,
        @NotNull ObjectId commitId,
        @NotNull ThreadResolver resolver
    ) {
        ReviewCache cache = getReviewCache(repoRef);
        if (cache == null) {
            return;
        }

        if (repositoryRegistry.get(repoRef) == null) {
            return;
        }

        entry.addLineBreaks(2);
        TextStyle headerStyle = TextWriter.beginHeader(entry, HeaderStyle.PRIMARY, HeaderStyle.SECONDARY);

        entry.append("Pull request from ");
        entry.appendBold(pullRequest.getHeadRef().getDisplayName());
        entry.append(" to ");
        entry.appendBold(pullRequest.getBaseRef().getDisplayName());
        entry.append(" ('");
        entry.append(pullRequest.getKey().getValue());
        entry.append("')");
        TextWriter.endHeader(entry, headerStyle);
        entry.setStyle(null);

        entry.addLineBreaks(1);
        StyleWriter.write(pullRequest.getSource().getDescription().getText(), entry, resolver);

        // Every source id is considered, but a target id only when the cache holds comments on it.
        // An id without a PullRequestVersion overlay is listed as missing, meaning its commit was
        // not found locally at load time.
        Map<ObjectId, OverlapProvider> map = cache.getOverlays();
        List<ObjectId> missing = new ArrayList<>();
        List<PullRequestVersion> versions = new ArrayList<>();

        for (ObjectId version : pullRequest.getSourceIds()) {
            OverlapProvider overlap = map.get(version);
            if (overlap instanceof PullRequestVersion) {
                versions.add((PullRequestVersion) overlap);
            } else {
                missing.add(version);
            }
        }

        for (ObjectId key : pullRequest.getTargetIds()) {
            if (!hasVersionComments(key, cache)) {
                continue;
            }

            OverlapProvider overlap = map.get(key);
            if (overlap instanceof PullRequestVersion) {
                versions.add((PullRequestVersion) overlap);
            } else {
                missing.add(key);
            }
        }

        // Known versions are ordered by author date, although each line below displays the commit
        // timestamp.
        versions.sort(((first, second) -> {
            Date date1 = first.getCommitInfo().getAuthorDate();
            Date date2 = second.getCommitInfo().getAuthorDate();
            return Comparators.compare(date1, date2);
        }));

        // With one known version and nothing missing, the section is omitted. For example, a
        // single pulled source commit and no commented target commit produce no "Versions" list.
        if (versions.size() <= 1 && missing.isEmpty()) {
            return;
        }

        entry.addLineBreaks(2);
        entry.appendBold("Versions");
        TextStyle style = new TextStyle("table.auxiliary.foregroundDark");

        for (PullRequestVersion version : versions) {
            CommitInfo4 info = version.getCommitInfo();
            ObjectId versionHash = Assertions.notNull(info.getCommitId());

            entry.addLineBreaks(1);
            entry.append("\u2022 ");
            // The commit being shown is bold. Other versions become links that matchesName
            // resolves to select that version.
            if (Objects.equals(versionHash, commitId)) {
                entry.appendBold(ObjectIdFactory.abbreviate(versionHash));
            } else {
                entry.appendLink(
                    ObjectIdFactory.abbreviate(versionHash),
                    "norterex://selectPullRequestVersion?" + pullRequest.getKey() + ";" + versionHash.name()
                );
            }

            Date date = info.getTimestamp();
            if (date != null) {
                entry.appendStyled(" from ", style);
                entry.append(context.getSettings().getDateFormat().format(date));
            }

            entry.appendStyled(" by ", style);

            String author = info.getAuthorName();
            String email = info.getAuthorEmail();

            // Prefers the author name linked to the email, then the email alone, then the plain
            // name, then an italic placeholder.
            if (author != null && email != null) {
                entry.appendLink(author, "norterex://mailto?" + email);
            } else if (email != null) {
                entry.appendLink(email, "norterex://mailto?" + email);
            } else if (author != null) {
                entry.append(author);
            } else {
                entry.appendItalic("<unknown>");
            }
        }

        // Missing ids can't show a date or author, so the user is told to pull the head branch
        // instead.
        for (ObjectId ref : missing) {
            entry.addLineBreaks(1);
            entry.append("\u2022 ");
            entry.append(ObjectIdFactory.abbreviate(ref));
            entry.appendStyled(
                " (not yet pulled or not present anymore, try pulling branch ",
                style
            );
            entry.append(pullRequest.getHeadRef().getDisplayName());
            entry.appendStyled(")", style);
        }
    }

    /**
     * Writes the version's title in the highlight style, resets the style, then writes its
     * description on the next line.
     */
    private void writeCommentDetails(
        @NotNull VersionKey versionKey,
        @NotNull LogEntry entry,
        @NotNull ThreadResolver resolver
    ) {
        entry.setStyle(new TextStyle(ColorPalette.HIGHLIGHT));
        ReviewVersionNode.write(versionKey, entry, context.getColors());
        entry.setStyle(null);

        entry.addLineBreaks(1);
        StyleWriter.write(versionKey.getDescription(), entry, resolver);
    }

    /**
     * Maps each record's location to its CommentData. The previous load's object is reused when
     * its record still equals the new one, so nodes cached for that data stay valid.
     */
    @NotNull
    private static Map buildCommentMap(
        @NotNull Collection comments,
        @NotNull Map attributes,
        @NotNull ObjectIdFactory mode
    ) {
        Map<CommentLocation, CommentData> result = new HashMap<>();
        for (Object reviewObject : comments) {
            ReviewAuthorRecord record = (ReviewAuthorRecord) reviewObject;
            final CommentLocation id = record.getId();
            // Each record id must be unique within the input; a duplicate fails this assertion.
            Assertions.assertTrue(!result.containsKey(id));

            CommentData commentData = (CommentData) attributes.get(id);
            if (commentData == null || !Objects.equals(commentData.getRecord(), record)) {
                commentData = CommentData.fromRecord(record, mode);
            }

            // Records for which fromRecord gives null are left out of the map.
            if (commentData != null) {
                result.put(id, commentData);
            }
        }

        return result;
    }

    /**
     * A commit qualifies only when it belongs to the pull request as a source or target and is
     * also either among the cache's reviewers or marked dirty.
     */
    private static boolean isVisibleFor(
        @NotNull PullRequest pullRequest,
        @NotNull ObjectId commitId,
        @NotNull ReviewCache cache
    ) {
        if (!pullRequest.getSourceIds().contains(commitId) && !pullRequest.getTargetIds().contains(commitId)) {
            return false;
        }

        if (cache.getReviewers().contains(commitId)) {
            return true;
        }

        if (cache.getDirtyItems().contains(commitId)) {
            return true;
        }

        return false;
    }

    /**
     * Concatenates the comment lists of every path indexed under the commit, in the index's path
     * order.
     */
    @NotNull
    private static List getLineComments(@NotNull ObjectId commitId, @NotNull ReviewCache cache) {
        KeyedListRegistry index = cache.getIndex();
        List result = new ArrayList<>();

        Set<FilePath> subKeys = index.getSubKeys(commitId);
        for (FilePath path : subKeys) {
            result.addAll(index.getList(commitId, path));
        }

        return result;
    }

    /**
     * Returns a read-only view of the commit's file-level comments, or an empty list when it has
     * none.
     */
    @NotNull
    private static List getFileComments(@NotNull ObjectId commitId, @NotNull ReviewCache cache) {
        List comments = (List) cache.getReviews().get(commitId);
        if (comments == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(comments);
    }

    /**
     * Returns the same command so it can be enabled and passed to menu.add in one expression.
     */
    private static Command setEnabledFlag(Command action, boolean enabled) {
        action.setEnabled(enabled);
        return action;
    }

    /**
     * True when any author mentioned in the text shares either the name or the email with the
     * identity. isOwnComment, by contrast, needs both to match.
     */
    private static boolean isAuthorMatch(
        @NotNull String text,
        @Nullable PersonIdent identity,
        @Nullable CommentStore store
    ) {
        if (identity == null || store == null) {
            return false;
        }
        for (CommentAuthor author : store.findMentions(text)) {
            if (Objects.equals(author.getName(), identity.getName())
                || Objects.equals(author.getEmail(), identity.getEmail())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every record that CommentMatcher matches from the given collection into the returned
     * set, changing the caller's collection.
     */
    private static Set extractResolved(@NotNull Collection collection) {
        Set resolved = new HashSet();
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            ReviewAuthorRecord record = (ReviewAuthorRecord) iterator.next();
            if (CommentMatcher.match(record) != null) {
                iterator.remove();
                resolved.add(record);
            }
        }

        return resolved;
    }

    /**
     * Collects the keys of the already-taken records as parents. Records that ReplyMatcher links
     * to one of those keys are then moved out of the collection into the result.
     */
    private static Set extractOutdated(@NotNull Collection collection, @NotNull Set set) {
        Set parents = new HashSet<>();
        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            ReviewAuthorRecord record = (ReviewAuthorRecord) iterator.next();
            parents.add(record.getKey());
        }

        Set outdated = new HashSet();
        iterator = collection.iterator();

        while (iterator.hasNext()) {
            ReviewAuthorRecord record = (ReviewAuthorRecord) iterator.next();
            if (ReplyMatcher.match(record, parents) != null) {
                iterator.remove();
                outdated.add(record);
            }
        }

        return outdated;
    }

    /**
     * Groups comments that have no file path by the commit of their anchor, which must carry a
     * commit id. The own flag fills two constructor arguments, and the authored flag comes from
     * mentions in the text.
     */
    @NotNull
    private static Map buildCommentNodes(
        @NotNull Collection collection,
        @NotNull CommentStore store,
        @Nullable PersonIdent identity,
        @NotNull ReviewCommentContext commentContext
    ) {
        Map<ObjectId, List<ReviewCommentEntry>> comments = new HashMap<>();
        for (Object o : collection) {
            final CommentData commentData = (CommentData) o;
            if (commentData.getFilePath() != null) {
                continue;
            }

            ObjectId commitId = Assertions.notNull(commentData.getAnchor().getCommitId());
            List<ReviewCommentEntry> list = comments.computeIfAbsent(
                commitId,
                key -> new ArrayList<>()
            );

            List authorNames = getAuthorNames(commentData, store);
            boolean own = isOwnComment(commentData, identity);
            boolean authored = isAuthorMatch(commentData.getText(), identity, store);

            list.add(
                new ReviewCommentEntry(
                    commentData,
                    authorNames,
                    own,
                    authored,
                    own,
                    commentContext
                )
            );
        }

        return comments;
    }

    /**
     * Builds the per-commit, per-path line-comment lists in four steps. It makes or reuses nodes,
     * places top-level comments, threads replies after their parents over repeated passes, and
     * finally appends replies whose parent never got placed.
     */
    @NotNull
    private static KeyedListRegistry buildLineComments(
        @NotNull Collection collection,
        @NotNull CommentStore store,
        @Nullable PersonIdent identity,
        ReviewCommentContext commentContext,
        @Nullable KeyedListRegistry previous
    ) {
        KeyedListRegistry result = new KeyedListRegistry();

        List<CommentData> allComments = new ArrayList<>();
        for (Object o : collection) {
            final CommentData commentData = (CommentData) o;
            // Only comments with both a file path and a line take part; others are handled by
            // buildCommentNodes or not at all.
            if (commentData.getFilePath() == null || commentData.getLine() == null) {
                continue;
            }

            allComments.add(commentData);
        }

        if (allComments.isEmpty()) {
            return result;
        }

        // Maps each comment id to the set of nodes carrying it, so a parent lookup can tell no
        // match from several matches.
        BlockIndex nodesById = BlockIndex.create();
        for (CommentData commentData : allComments) {
            List authorNames = getAuthorNames(commentData, store);
            boolean own = isOwnComment(commentData, identity);
            boolean match = isAuthorMatch(commentData.getText(), identity, store);
            ReviewCommentNode node = previous != null
                ? (ReviewCommentNode) previous.extras.get(commentData)
                : null;

            // A previous node is reused only when its own and author-match flags still agree;
            // otherwise a new node replaces it.
            if (node == null || node.isCreatedByMe() != own || node.isMatchingAuthor() != match) {
                node = new ReviewCommentNode(commentData, authorNames, own, match, own, commentContext);
            }

            // Recording the node per CommentData lets the next load find and reuse it through
            // previous.extras.
            result.extras.put(commentData, node);
            nodesById.put(commentData.getId(), node);
        }

        // replies, keyed by their parent comment
        BlockIndex repliesByParent = BlockIndex.create();
        // Top-level comments go straight into their commit and path list, which is re-sorted after
        // each insert. A reply is linked to its parent only when exactly one node carries the
        // parent id. Otherwise it is logged and left out of every list.
        Iterator ids = nodesById.keySet().iterator();
        while (ids.hasNext()) {
            Set<ReviewCommentNode> nodes = nodesById.get((CommentLocation) ids.next());
            for (ReviewCommentNode node : nodes) {
                CommentLocation parent = node.getCommentData().getParentId();

                if (parent == null) {
                    FilePath path = Assertions.notNull(node.getFilePath());
                    List<ReviewCommentNode> list = result.findList(node.getCommitId(), path, true);
                    Assertions.notNull(list);

                    list.add(node);
                    list.sort(CommentOrder.DEFAULT);
                    continue;
                }

                Set<ReviewCommentNode> parents = nodesById.get(parent);
                if (parents.size() != 1) {
                    log.warn(
                        "No unique in-reply-to comment " +
                            parent +
                            " for " +
                            node.getCommentData().getId() +
                            " not found."
                    );
                    continue;
                }

                ReviewCommentNode parentNode = parents.iterator().next();
                node.setParent(parentNode);

                repliesByParent.put(parentNode, node);
            }
        }

        // Each pass inserts the sorted replies of every parent that is already in its list and
        // then forgets that parent. Replies to replies wait until their own parent has been
        // placed. For example, with A top-level, B replying to A and C replying to B, C is placed
        // once B is in. A pass that places nothing stops the loop.
        while (!repliesByParent.isEmpty()) {
            boolean updated = false;
            Set<ReviewCommentNode> parents = new HashSet<>(repliesByParent.keySet());
            for (ReviewCommentNode parentNode : parents) {
                List<ReviewCommentNode> comments = result.findList(
                    parentNode.getCommitId(),
                    Assertions.notNull(parentNode.getFilePath()),
                    true
                );
                Assertions.notNull(comments);

                int index = comments.indexOf(parentNode);
                if (index < 0) {
                    continue;
                }

                List<ReviewCommentNode> list = Lists.sorted(
                    repliesByParent.get(parentNode),
                    CommentOrder.DEFAULT
                );
                repliesByParent.remove(parentNode);

                // Inserting right after the parent yields thread order. For example, P with
                // replies R1 and R2 gives [P, R1, R2], and R1's replies later land between R1 and
                // R2.
                comments.addAll(index + 1, list);
                updated = true;
            }

            if (!updated) {
                break;
            }
        }

        // Replies whose parent was never placed are appended to the end of their own list, parents
        // taken in CommentOrder.DEFAULT.
        if (!repliesByParent.isEmpty()) {
            log.warn(
                "Some comments could not be attached to their parents -- " +
                    "attaching them to the end of the line now."
            );

            for (ReviewCommentNode parentNode : (List<ReviewCommentNode>) Lists.sorted(repliesByParent.keySet(), CommentOrder.DEFAULT)) {
                Set<ReviewCommentNode> nodes = repliesByParent.get(parentNode);
                for (ReviewCommentNode node : nodes) {
                    List<ReviewCommentNode> list = result.findList(
                        node.getCommitId(),
                        Assertions.notNull(node.getFilePath()),
                        true
                    );
                    Assertions.notNull(list);

                    list.add(node);
                }
            }
        }

        return result;
    }

    /**
     * Without an identity nothing counts as own. Otherwise both the creator's name and email must
     * equal the identity's.
     */
    private static boolean isOwnComment(@NotNull CommentData commentData, @Nullable PersonIdent identity) {
        if (identity == null) {
            return false;
        }

        String name = identity.getName();
        String email = identity.getEmail();

        PersonIdent author = commentData.getCreator();
        return Objects.equals(author.getName(), name) && Objects.equals(author.getEmail(), email);
    }

    /**
     * Lists the names of the authors the store finds mentioned in the comment text, in the order
     * it returns them.
     */
    private static List getAuthorNames(@NotNull CommentData commentData, @NotNull CommentStore store) {
        List<String> currentReplies = new ArrayList<>();
        for (CommentAuthor author : store.findMentions(commentData.getText())) {
            currentReplies.add(author.getName());
        }

        return currentReplies;
    }

    /**
     * Collects the pull requests that list the commit as a source or target id, including closed
     * ones, and sorts them.
     */
    @NotNull
    private static List getBatchesFor(@NotNull ObjectId commitId, @NotNull ReviewThread thread) {
        List<PullRequest> result = new ArrayList<>();

        for (PullRequest pullRequest : thread.getPullRequests(true)) {
            if (pullRequest.getSourceIds().contains(commitId) || pullRequest.getTargetIds().contains(commitId)) {
                result.add(pullRequest);
            }
        }

        result.sort(PullRequestOrder.DEFAULT);
        return result;
    }

    /**
     * Each ancestor adds 20 pixels, so a top-level comment gives 0 and a third-level reply gives
     * 40.
     */
    private static int depthOf(ReviewCommentNode node) {
        ReviewCommentNode parent = node.getParent();
        if (parent == null) {
            return 0;
        }

        return 10 * 2 + depthOf(parent);
    }

    /**
     * True when the commit has any file-level comment, or any key in the line-comment index even
     * if its lists are empty.
     */
    private static boolean hasVersionComments(ObjectId commitId, @NotNull ReviewCache cache) {
        List comments = (List) cache.getReviews().get(commitId);
        if (comments != null && comments.size() > 0) {
            return true;
        }

        KeyedListRegistry index = cache.getIndex();
        Set keys = index.allKeys();
        return keys.contains(commitId);
    }
}
