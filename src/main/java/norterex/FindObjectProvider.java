/*
 * Shared base for find-object search in working-copy and log windows. search either completes at
 * once with the fast results or submits a CommitSearchJob on the host's refresh sink, passing this
 * provider, the patterns and the result consumer. collectMatchingCommits and addCommits append
 * branch, tag and commit items for a pooled repository. Subclasses supply the search root through
 * getTargetRef and the actions for picked results through applyCommit and applyObject, which the
 * item classes call when activated. openInGraph is the checkout path used by both branch dialogs.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*package*/ abstract class FindObjectProvider extends FindObjectBase {
    private static final Logger log = LoggerFactory.getLogger("findObject");

    private final OpenRepositoriesController selection;
    private final RepositoryActionHost host;
    private final AppContext appContext;

    /*package*/ transient RepositoryCommand searchState;

    /**
     * Both factories pass host twice, so the subclass's own host field and the one kept here are
     * the same object.
     */
    public static FindObjectProvider forWorkingCopy(BranchHolder model, WorkingCopyContext wcContext, LogWindowOpener branchOpener, OpenRepositoriesController selection, RepositoryActionHost host, AppContext appContext) {
        return new FindObjectBranchProvider(selection, host, appContext, model, wcContext, host, branchOpener);
    }

    public static FindObjectProvider forLog(BranchHolder model, LogModelSource graphSource, GraphSelectionHolder selectionHolder, BranchNavigator branchOpener, OpenRepositoriesController selection, RepositoryActionHost host, AppContext appContext) {
        return new FindObjectLogProvider(selection, host, appContext, model, host, graphSource, selectionHolder, branchOpener);
    }

    protected FindObjectProvider(OpenRepositoriesController selection, RepositoryActionHost host, AppContext appContext, BranchHolder model) {
        super(selection.getRepositoryModel(), model);
        this.selection = selection;
        this.host = host;
        this.appContext = appContext;
    }

    @Override
    protected void search(String filterPart, List filterParts, List fastResults, SearchResultConsumer complete) {
        final RefreshSink refreshSink = host.getRefreshSink();
        final NodeHandle targetRef = getTargetRef();
        // Nothing is searched when the filter is empty, no target exists or the refresh sink is
        // unavailable. The consumer then gets a copy of the fast results and null as its second
        // argument.
        if (filterPart.isEmpty() || targetRef == null || !refreshSink.isAvailable()) {
            complete.accept(new ArrayList(fastResults), null);
            return;
        }

        // buildPattern makes two patterns from the filter parts, one with an empty separator and
        // one with "/". A ref name matching either one is kept.
        final Pattern globAll = buildPattern(filterParts, "");
        final Pattern globFirst = buildPattern(filterParts, "/");

        refreshSink.submit(
                new CommitSearchJob(
                        this,
                        targetRef,
                        filterPart,
                        globAll, globFirst,
                        fastResults,
                        complete));
    }

    @Nullable
    protected abstract NodeHandle getTargetRef();

    @Override
    protected void select(@NotNull Set globalResults) {
        FileStatus first = (FileStatus) IterableUtil.first(globalResults);
        if (first != null) {
            selection.removeRepository(first);
        } else {
            selection.openRepositories(globalResults, false);
        }
    }

    /**
     * First builds the consumer that runs after checkout from the app options, services and UI
     * store. Then it starts the checkout of the branch on the given model with that consumer.
     */
    protected void openInGraph(Branch branch, Model model) {
        final RefreshSink refreshSink = host.getRefreshSink();
        final UiContext uiContext = host.getUiContext();
        final java.util.function.Consumer onCheckout =
                CheckoutTarget.createCheckoutConsumer(
                        model,
                        refreshSink,
                        appContext.getOptions().getGitOptions(),
                        host.getServices(),
                        appContext,
                        appContext.getUiStore(),
                        appContext.getOptions().getCheckoutOptions(),
                        null,
                        uiContext);
        CheckoutTarget.checkoutBranchTarget(
                branch,
                model,
                refreshSink, onCheckout,
                appContext.getUiStore(),
                appContext.getOptionStore(),
                uiContext);
    }

    protected abstract void applyCommit(Branch target, NodeHandle targetRef);
    protected abstract void applyObject(NamedRef target, NodeHandle targetRef);

    /**
     * Sorts the given list in place by head name, then appends one ref item per entry to
     * fastResults. It is called with each of the three ref lists in turn.
     */
    private void addRefs(List globalResults, @NotNull NodeHandle targetRef, List fastResults) {
        globalResults.sort(KeyComparators.byKey((Function<RefWithId, String>) r -> r.getHead().name()));
        for (RefWithId repository : (List<RefWithId>) globalResults) {
            fastResults.add(new FindObjectRefItem(repository.getHead(), targetRef));
        }
    }

    /**
     * Collects the repository's refs into global, remote and local lists, keeping a ref only if
     * its lowercase name contains filterPart or matches either glob; a null glob is skipped. Items
     * are appended remote first, then local, then global, each group sorted by name. If
     * collectRefs throws RefException, nothing is appended.
     */
    void collectMatchingCommits(String filterPart, PooledRepository targetRepository, @NotNull NodeHandle targetRef, @Nullable Pattern globAll, @Nullable Pattern globFirst, List fastResults) {
        try {
            List globalResults = new ArrayList();
            List remoteResults = new ArrayList();
            List localResults = new ArrayList();
            BranchListing.collectRefs(
                    NoteRefs.of(targetRepository.getRepository(), false),
                    globalResults, remoteResults, localResults,
                    (Predicate<Branch>) ref -> {
                        String refName = ref.name().toLowerCase();
                        return refName.contains(filterPart)
                                || (globAll != null && globAll.matcher(refName).matches())
                                || (globFirst != null && globFirst.matcher(refName).matches());
                    });

            addRefs(remoteResults, targetRef, fastResults);
            addRefs(localResults, targetRef, fastResults);
            addRefs(globalResults, targetRef, fastResults);
        } catch (RefException e) {
            //ignore
        }
    }

    /**
     * Looks up commits whose id starts with filterPart and adds them as commit items, but only if
     * few enough ids match.
     */
    void addCommits(String filterPart, PooledRepository targetRepository, @NotNull NodeHandle targetRef, List fastResults) {
        Set globalResults = new HashSet();
        try {
            // On RefException the method goes on with whatever ids the set already holds, possibly
            // none.
            targetRepository.getRepository().collectCommitsWithPrefix(filterPart, globalResults);
        } catch (RefException e) {
            //ignore
        }

        // fewer candidates are accepted when other results already exist
        final int limit = fastResults.size() > 0 ? 5 : 10;
        // Example: with fastResults non-empty the limit is 5, so 7 matching ids add nothing. With
        // fastResults empty the limit is 10, and all 7 are read and added.
        if (globalResults.size() > limit) {
            return;
        }

        List commitResults = new ArrayList(globalResults.size());
        for (ObjectId commitId : (Set<ObjectId>) globalResults) {
            final CommitInfo4 commit;
            // A commit that cannot be read is logged and skipped, so fewer items than matched ids
            // may be added.
            try {
                commit = targetRepository.getCommit(commitId);
            } catch (MissingObjectException e) {
                log.error("Could not read commit " + commitId);
                continue;
            }
            commitResults.add(commit);
        }

        // When both commits have dates they are ordered by timestamp. If either date is null, the
        // pair is ordered by compareNullable.
        commitResults.sort((Comparator<CommitInfo4>) (o1, o2) -> {
            Date d1 = o1.getDate();
            Date d2 = o2.getDate();
            if (d1 != null && d2 != null) {
                return CompareUtil.compareLong(d1.getTime(), d2.getTime());
            }
            return CompareUtil.compareNullable(d1, d2);
        });

        for (CommitInfo4 commit : (List<CommitInfo4>) commitResults) {
            // The date format is fetched from the app options for each commit. A null format only
            // drops the date from the label.
            fastResults.add(new FindObjectCommitItem(commit, targetRef, appContext.getOptions().getDateFormat()));
        }
    }
}
