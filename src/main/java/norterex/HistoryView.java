/*
 * Builds and drives the branch history table. populate turns a RepositoryModel into an ordered
 * list of HistoryEntry rows plus a selection, and the table, the labels and the popup provider
 * read back through this view. Rows follow the ref sort order: each ref is followed by its
 * ahead/behind tracking row and then its pull requests, and pull requests without a head ref come
 * last. pullRequestState and emptyMessage are shared state that populate sets and that the popup
 * provider and the table's empty text read. Selected rows are mapped back into a RefSelection or a
 * NameSupplier for actions.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryView {

    private final ContextHolder viewState;
    final FilterSettings filterSettings;
    final SettingsNavigator settings;
    private final PathResolver pathResolver;
    private final HistoryTableView table;
    final RefLabelRenderer labels;
    /**
     * Null until the first populate that has a snapshot, which is why the popup provider checks it
     * before use.
     */
    PullRequestListState pullRequestState;
    /**
     * An empty string means no snapshot has been shown since construction or since the last clear;
     * populate relies on this to call beginInitialLoad only once.
     */
    private String emptyMessage = "";

    public HistoryView(@NotNull ContextHolder viewState, @NotNull ConnectorPalette palette, @NotNull ColorTheme theme, @NotNull DateFormatSettingsApi dateFormat, @NotNull FilterSettings filterSettings, @NotNull SettingsNavigator settings, @NotNull WorktreeManager pathResolver, @NotNull Composite parent) {
        this.viewState = viewState;
        this.filterSettings = filterSettings;
        this.settings = settings;
        this.pathResolver = pathResolver;
        Color aheadBehind = theme.getColor("graph.aheadBehindForeground");
        Color dimmed = theme.getColor("graph.aheadBehindDimmedForeground");
        this.labels = new RefLabelRenderer(palette, aheadBehind, dimmed, parent, dateFormat);
        this.table = new HistoryTableView(this.labels, parent);
        this.table.initialize();
        // Supplied as a lambda so the table always reads the latest message set by populate.
        this.table.setEmptyText(() -> this.emptyMessage);
        new HistoryTable(this, "My History", this.table.getViewer()).install();
    }

    public Control getControl() {
        return this.table.getControl();
    }

    public void reload() {
        this.table.reload();
    }

    public void addMenuItem(@NotNull Command action) {
        this.table.addMenuItem(action);
    }

    public void setContent(@NotNull PopupMenuProvider provider, @NotNull Collection items) {
        this.table.setPopupMenuProvider(provider);
        this.table.setAdditionalActions(items);
    }

    public void setItemClickAction(final Runnable runnable) {
        this.table.setDefaultAction(runnable);
        final Table swtTable = this.table.getViewer().getTable();
        // A plain single left click on a row also runs the action.
        swtTable.addListener(3, event -> {
            // A stateMask of 0 rejects any modifier key, and a count of 1 skips the second press
            // of a double click.
            if (event.button != 1 || event.stateMask != 0 || event.count != 1) {
                return;
            }
            TableItem item = swtTable.getItem(new Point(event.x, event.y));
            // Clicks on empty space below the last row find no item and are ignored.
            if (item == null) {
                return;
            }
            runnable.run();
        });
    }

    /**
     * Sorts the selected rows by kind. Tracking-pair rows add their remote branch to the tag list
     * and set hasTag, local and tag refs go to their own lists, a CurrentRef becomes the pointer
     * (the last one seen wins), and pull request rows fill the third list. Pull request rows have
     * a null ref, so they fall through every instanceof check to the pull request test.
     */
    @NotNull
    public RefSelection getSelection() {
        final ArrayList localRefs = new ArrayList();
        final ArrayList tagRefs = new ArrayList();
        final ArrayList prsOrSymRefs = new ArrayList();
        CurrentRef pointer = null;
        boolean hasTag = false;
        for (HistoryEntry entry : this.table.getSelectedEntries()) {
            if (entry.decoration != null) {
                tagRefs.add(entry.decoration.remoteBranch);
                hasTag = true;
                continue;
            }
            if (entry.ref instanceof LocalRef) {
                localRefs.add((LocalRef)entry.ref);
                continue;
            }
            if (entry.ref instanceof TagRef) {
                tagRefs.add((TagRef)entry.ref);
                continue;
            }
            if (entry.ref instanceof CurrentRef) {
                pointer = (CurrentRef)entry.ref;
                continue;
            }
            if (entry.pullRequest != null) {
                prsOrSymRefs.add(entry.pullRequest);
                continue;
            }
            // Reached only by a ref row whose ref is of some other type.
            throw new GitRuntimeException();
        }
        boolean filterActive = this.table.isFiltered();
        return new RefSelection(pointer, localRefs, tagRefs, Collections.emptyList(), prsOrSymRefs, Collections.emptyList(), hasTag, filterActive, false);
    }

    public NameSupplier getSelectedItems() {
        List<HistoryEntry> selected = this.table.getSelectedEntries();
        // Pull request rows have neither a ref nor a pair, so their key is null.
        List keys = Lists.map(selected, true, entry -> Fallbacks.firstNonNull(entry.ref, Nullables.mapIfPresent(entry.decoration, pair -> pair.remoteBranch)));
        return NameSupplier.of(keys);
    }

    /**
     * When z is false the model is ignored and the table keeps its current rows.
     */
    void update(@NotNull RepositoryModel model, boolean z) {
        if (z) {
            this.populate(model);
        }
    }

    /**
     * Matches on the entry's ref or, for tracking-pair rows, on the remote branch; pull request
     * rows never match. runnable runs before the selection changes, and a false result means it
     * did not run.
     */
    public boolean selectIfPresent(@NotNull Branch branch, @NotNull Runnable runnable) {
        Optional optional = this.table.getEntries().stream().filter(entry -> {
            RefPredicates ref = Fallbacks.firstNonNull(entry.ref, Nullables.mapIfPresent(entry.decoration, pair -> pair.remoteBranch));
            return ref != null && ref.getBranch().equals(branch);
        }).findAny();
        if (optional.isEmpty()) {
            return false;
        }
        runnable.run();
        this.table.getViewer().select((HistoryEntry) optional.get());
        this.table.refresh();
        return true;
    }

    public void refresh() {
        this.table.refresh();
    }

    public PopupProviderSource getPopupProvider() {
        return new HistoryPopupProvider(this);
    }

    private void populate(@NotNull RepositoryModel repositoryModel) {
        RefSnapshot refSnapshot = repositoryModel.getRefSnapshot();
        // Without a snapshot the table is emptied and emptyMessage is reset, so the next snapshot
        // counts as an initial load again.
        if (refSnapshot == null) {
            this.table.clear();
            this.emptyMessage = "";
        } else {
            if (this.emptyMessage.isEmpty()) {
                this.table.beginInitialLoad();
            }
            // Assigned after the isEmpty test, so only the first populate after a clear starts the
            // initial load.
            this.emptyMessage = "This repository has\nno local branches yet.";
            List<HistoryEntry> entries = this.table.getEntries();
            List<HistoryEntry> selectedEntries = this.table.getSelectedEntries();
            // Copied into a mutable set because the symbolic head refs of pull requests are added
            // to it below.
            Set<RefPredicates> refs = new HashSet<>(repositoryModel.getSortOrder().getRefs());
            // Local branches that are ahead of or behind their tracked branch get an extra row.
            HashMap byBranch = new HashMap();
            for (RefPredicates ref : refs) {
                if (!(ref instanceof LocalRef)) continue;
                LocalRef local = (LocalRef)ref;
                Branch branch = local.getTrackedBranch();
                if (branch == null) continue;
                int ahead = local.getAheadCount();
                int behind = local.getBehindCount();
                // A pair row is made only when the tracked branch resolves to a TagRef. For
                // example, ahead 2 and behind 0 qualifies, while ahead 0 and behind 0 is skipped.
                if (ahead <= 0 && behind <= 0 || !(repositoryModel.getRefSnapshot().getRefState(branch) instanceof TagRef tag)) continue;
                byBranch.put(local, new BranchPair(tag, local));
            }
            this.pullRequestState = repositoryModel.getCommits();
            BranchState ciStatus = repositoryModel.getCiStatus();
            List<GitHubPullRequest> prs = this.pullRequestState.getPullRequests();
            Database db = Database.create();
            HashSet<GitHubPullRequest> floating = new HashSet<>();
            HashSet<Object> owners = new HashSet<>();
            for (GitHubPullRequest pr : prs) {
                // Owners are counted before any skip, so pull requests that end up without a row
                // still count toward the repository label rule below.
                owners.add(pr.getSource().getRepository().getOwner());
                // With auto-fetch on, a pull request whose head commit is not available yet gets
                // no row.
                if (pr.getHeadCommit() == null && PullRequestAutoFetcher.AUTO_FETCH) {
                    continue;
                }
                RefPredicates ref = pr.getHeadRef();
                if (ref == null) {
                    // Pull requests with no head ref are collected here and listed after all refs.
                    floating.add(pr);
                    continue;
                }
                if (!refs.contains(ref)) {
                    // A head ref outside the sort order must be a symbolic ref; it is added so
                    // that it gets its own row, sorted with the rest.
                    Assertions.check(refSnapshot.getSymbolicRefs().contains(ref));
                    refs.add(ref);
                }
                db.put(ref, pr);
            }
            RefComparator comparator = repositoryModel.getDisplayOptions();
            // Compares branches in ascending order through the display options, the same object
            // that supplies each ref's label data below.
            List<RefPredicates> sortedRefs = Lists.sorted(refs, (a, b) -> comparator.compare(a.getBranch(), b.getBranch(), true));
            ArrayList<HistoryEntry> newEntries = new ArrayList<>();
            HashMap<RefPredicates, HistoryEntry> entriesByRef = new HashMap<>();
            Provider graphRow = this.pullRequestState.getStatus();
            for (RefPredicates ref : sortedRefs) {
                // Each ref row carries its CI status and its worktree badge, and shares the pull
                // request status provider as graphRow.
                HistoryEntry current = HistoryEntry.forRef(ref, comparator.getRefData(ref.getBranch()), ciStatus.findEntry(ref), LocalRef.findWorktreeBadge(ref, this.pathResolver), graphRow);
                newEntries.add(current);
                entriesByRef.put(ref, current);
                // byBranch is keyed by LocalRef, so for any other ref get returns null and no pair
                // row is added.
                newEntries.addAll(HistoryView.rowsForDecoration((BranchPair)byBranch.get(ref), ciStatus));
                newEntries.addAll(HistoryView.createRows(db.get(ref), ciStatus, graphRow));
            }
            // Floating pull requests go last, sorted by number like the others.
            newEntries.addAll(HistoryView.createRows(floating, ciStatus, graphRow));
            Branch branchToSelect = this.viewState.getBranchToSelect();
            Set<HistoryEntry> toSelect;
            // Priority order: an explicit branch to select from viewState, then the pointer when
            // nothing is selected, and otherwise the old selection carried over by sortKey. For
            // example, if the row for a branch was selected before the reload, the rebuilt row
            // with the same branch key is selected.
            if (branchToSelect != null) {
                toSelect = refs.stream().filter(ref -> ref.getBranch().equals(branchToSelect)).map(entriesByRef::get).collect(Collectors.toSet());
            } else {
                RefPredicates pointer = refSnapshot.getPointer();
                if (this.table.getSelectionCount() == 0 && pointer != null) {
                    // Asserts that the pointer has a row among the refs built above.
                    toSelect = Collections.singleton(Assertions.notNull(entriesByRef.get(pointer)));
                } else {
                    toSelect = SelectionCalculator.preserveSelection(entries, new HashSet<>(selectedEntries), newEntries, false, entry -> entry.sortKey);
                }
            }
            // Repository names are shown on labels only when pull requests come from two or more
            // owners.
            this.labels.setAlwaysShowRepo(owners.size() >= 2);
            this.table.setEntries(newEntries, toSelect);
        }
    }

    /**
     * Yields zero or one row, whose status comes from the remote branch's CI entry.
     */
    private static List<HistoryEntry> rowsForDecoration(@Nullable BranchPair decoration, BranchState ciStatus) {
        return decoration == null ? List.of() : List.of(HistoryEntry.forDecoration(decoration, ciStatus.findEntry(decoration.remoteBranch)));
    }

    /**
     * Sorts by pull request number using compareNullable, then looks up the status for each pull
     * request through getEntry.
     */
    private static List<HistoryEntry> createRows(Set<GitHubPullRequest> prs, BranchState ciStatus, Provider graphRow) {
        return Lists.sorted(prs, (a, b) -> Comparators.compareNullable(a.getNumber(), b.getNumber())).stream().map(pr -> HistoryEntry.forCommit(pr, ciStatus.getEntry(pr), graphRow)).collect(Collectors.toList());
    }
}
