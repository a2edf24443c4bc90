package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.StringProperty;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of a log view and which of them are selected.
 */
public class LogModel {
    static final BooleanProperty denoteSigned = new DenoteSignedCommitsProp();
    static final StringProperty refsPosition = new IconNotesPlacementProp();
    static final StringProperty signedIconPosition = new IconSignedPlacementProp();
    static final StringProperty subtreeIconPosition = new IconSubtreePlacementProp();

    /** Keys of settings that are not to be stored from this view. */
    @Nullable
    NameFilter nameFilter;

    private final List<CommitChange> visibleCommits = new ArrayList<>();
    private final Set<CommitChange> selectedCommits = new LinkedHashSet<>();

    @Nullable
    private OverlapInput graph;
    @Nullable
    private String emptyText;
    @Nullable
    private String loadingText;
    private final List<Runnable> pendingCommands = new ArrayList<>();
    /**
     * The map reads rows through getRows, so it sees the filtered rows, not visibleCommits.
     */
    final CommitLineMap commitMap = new CommitLineMap(this::getRows);
    /** The branch HEAD points to in the shown graph, null while detached or before a graph is shown. */
    @Nullable
    Branch headBranch;
    /** What the shown graph is drawn with. */
    @Nullable
    GraphContext graphContext;
    /** Paints the text of a commit row. */
    @NotNull
    CommitPainter commitPainter = CommitPainter.subject();
    /** Whether the rows tell how the commits changed their files. */
    boolean showChanges;

    @Nullable
    private final GraphColumns columns;
    @Nullable
    private final DrawerFactory drawerFactory;
    @Nullable
    private final LogOptionsMenu optionsMenu;
    @Nullable
    private final OverlapManager overlaps;
    @Nullable
    private final Consumer<CommitSelection> openHandler;
    @Nullable
    private final Runnable disposeListener;
    @Nullable
    private CommitTable table;
    @Nullable
    private Predicate<CommitChange> rowFilter;
    @Nullable
    private BranchFilterTracker branchFilter;
    @Nullable
    private LogLoader loader;

    public LogModel() {
        // With no columns, drawer factory or menu, attach falls back to GraphColumns.DEFAULT and
        // DrawerFactory.factory(false).
        this(false, null, null, null, null, null, null, false, false, null, null, null, null);
    }

    /**
     * A model whose rows are painted with the drawer factory once a canvas is attached; {@code openHandler} gets the
     * selection opened by a double-click when no loader opens it.
     */
    public LogModel(boolean showChanges, @Nullable ViewSettings viewSettings, @Nullable GraphColumns columns,
                    @Nullable RefCache refCache, @Nullable GraphContext graphContext, @Nullable GraphStyle style,
                    @Nullable DrawerFactory drawerFactory, boolean compact, boolean editable,
                    @Nullable LogOptionsMenu optionsMenu, @Nullable OverlapManager overlaps,
                    @Nullable Consumer<CommitSelection> openHandler, @Nullable Runnable disposeListener) {
        this.showChanges = showChanges;
        this.columns = columns;
        this.graphContext = graphContext;
        this.drawerFactory = drawerFactory;
        this.optionsMenu = optionsMenu;
        this.overlaps = overlaps;
        this.openHandler = openHandler;
        this.disposeListener = disposeListener;
    }

    /** Paints the rows on the canvas from now on. */
    public void attach(@NotNull Canvas canvas) {
        final GraphColumns all = columns != null ? columns : GraphColumns.DEFAULT;
        final CommitRowRenderer renderer = new CommitRowRenderer(this, row -> PaintStyle.filledStyle,
            drawerFactory != null ? drawerFactory : DrawerFactory.factory(false), canvas,
            (commit, full, builder) -> {
                final CommitInfo4 info = commit.getCommitInfo();
                if (info != null) {
                    builder.appendText(full ? info.getFullMessage() : info.getMessage());
                }
            },
            new ColorSet(null, null));
        // The table exists before the menu listener is added, because the listener goes through
        // getTable, which throws while table is null.
        table = new CommitTable(this, canvas, renderer, optionsMenu != null ? optionsMenu.getVisibleColumns(all) : all);
        if (optionsMenu != null) {
            optionsMenu.addChangeListener(() -> getTable().setColumns(optionsMenu.getVisibleColumns(all)));
        }
        table.update();
    }

    @NotNull
    public CommitTable getTable() {
        // Only public callers get this exception. Internal updates check table for null and skip
        // instead.
        if (table == null) {
            throw new IllegalStateException("no canvas attached");
        }
        return table;
    }

    /** What the graph is drawn with. */
    @Nullable
    public GraphContext getContext() {
        return graphContext;
    }

    public void setLoader(@Nullable LogLoader loader) {
        this.loader = loader;
    }

    /** The rows shown: the commits of the graph that pass the row filter. */
    @NotNull
    List<CommitChange> getRows() {
        // Without a filter this is a read-only live view of visibleCommits. With a filter a new
        // list is built on each call.
        if (rowFilter == null) {
            return Collections.unmodifiableList(visibleCommits);
        }
        return visibleCommits.stream().filter(rowFilter).toList();
    }

    void setRowFilter(@Nullable Predicate<CommitChange> filter) {
        rowFilter = filter;
        updateTable();
    }

    @NotNull
    GraphFilter createLinkHandler(@NotNull DiagramOptions options) {
        return new GraphFilter(this, options);
    }

    @NotNull
    BranchFilterTracker createBranchFilter(@NotNull DiagramOptions options, @NotNull Runnable onChange) {
        branchFilter = new BranchFilterTracker(options, onChange);
        return branchFilter;
    }

    /** Limits the graph to the branches of the commit, or lifts that limit again. */
    void toggleBranchFilter(@NotNull CommitChange commit) {
        if (branchFilter != null) {
            branchFilter.toggle(commit);
        }
    }

    /** Opens the selection, as a double-click does: the loader opens it, else the open handler gets it. */
    void openSelection() {
        // An empty selection does nothing. The loader is asked first; only when it is absent or
        // returns false does the open handler get the selection.
        final List<CommitChange> selected = getSelectedCommits();
        if (selected.isEmpty()) {
            return;
        }
        if (loader != null && loader.open(selected)) {
            return;
        }
        if (openHandler != null) {
            openHandler.accept(CommitSelection.create(selected, null, null));
        }
    }

    void showCommit(@NotNull CommitChange commit) {
        // The index is into the filtered rows the table shows. A commit filtered out or not shown
        // gives -1, and nothing scrolls.
        final int index = getRows().indexOf(commit);
        if (table != null && index >= 0) {
            table.showRow(index);
        }
    }

    /**
     * Visits the selection: a single commit with its branch (the current one first) if {@code withBranches}, else with
     * its id; several commits together.
     */
    void forEachSelection(@NotNull SelectionVisitor visitor, boolean withBranches) {
        final List<CommitChange> selected = getSelectedCommits();
        // Several commits are visited once, as a set with a null id and branch. One commit is
        // visited with its id. An empty selection never calls the visitor.
        if (selected.size() > 1) {
            visitor.visit(null, null, SelectionMode.SET, CommitSelection.create(selected, null, null));
            return;
        }
        for (CommitChange commit : selected) {
            CommitEntry shown = null;
            if (withBranches) {
                for (CommitEntry entry : commit.getEntries()) {
                    // The first entry is taken, then replaced by each current one, so the last
                    // current entry wins. For example, [a, b(current), c] gives b, and [a, b, c]
                    // with none current gives a.
                    if (shown == null || entry.isCurrent()) {
                        shown = entry;
                    }
                }
            }
            final BranchSelection branch = shown != null
                ? BranchSelection.create(shown.getBranch(), shown.upstream, false, shown.ahead, shown.behind) : null;
            visitor.visit(commit.getId(), branch, SelectionMode.SET, null);
        }
    }

    private void updateTable() {
        if (table != null) {
            table.update();
        }
    }

    private void redrawTable() {
        if (table != null) {
            table.fireSelection();
        }
    }

    /** The commits the view shows, top to bottom. */
    @NotNull
    public Set<CommitChange> getVisibleCommits() {
        // A copy: later row changes do not show in it, and duplicate commits collapse with their
        // order kept.
        return Collections.unmodifiableSet(new LinkedHashSet<>(visibleCommits));
    }

    @NotNull
    public List<CommitChange> getSelectedCommits() {
        // A snapshot in selection order; later selection changes do not affect it.
        return List.copyOf(selectedCommits);
    }

    /** The ids of the selected commits, null standing for the working tree row. */
    @NotNull
    public Set<ObjectId> getSelectionState() {
        final Set<ObjectId> ids = new LinkedHashSet<>();
        for (CommitChange commit : selectedCommits) {
            ids.add(commit.getId());
        }
        return Collections.unmodifiableSet(ids);
    }

    /** The graph model shown, null before the first one is loaded. */
    @Nullable
    public OverlapInput getGraph() {
        return graph;
    }

    /** Whether the given model is the one shown and it is fully loaded. */
    public boolean isShowing(@Nullable OverlapInput model) {
        // Compares by reference, so an equal but distinct model does not count as shown.
        return model != null && model == graph && model.isLoaded();
    }

    @Nullable
    public CommitChange findCommit(@NotNull ObjectId id) {
        for (CommitChange commit : visibleCommits) {
            if (id.equals(commit.getId())) {
                return commit;
            }
        }
        return null;
    }

    /** Runs the command on the graph once a loaded model is shown; at once if it is shown already. */
    public void invoke(@NotNull Runnable command) {
        // Waiting commands run in the order added, the next time load() gets a loaded model.
        if (graph != null && graph.isLoaded()) {
            command.run();
        } else {
            pendingCommands.add(command);
        }
    }

    /** Replaces the selection by the shown commits that one of the rules matches; no rules keep the selection. */
    public void applySelectionRules(@NotNull Set<? extends Predicate<CommitChange>> rules) {
        // An empty rule set returns before anything changes. Rules that match nothing still clear
        // the selection, because selectCommits replaces it with an empty list.
        if (rules.isEmpty()) {
            return;
        }
        final List<CommitChange> matched = new ArrayList<>();
        for (CommitChange commit : visibleCommits) {
            if (rules.stream().anyMatch(rule -> rule.test(commit))) {
                matched.add(commit);
            }
        }
        selectCommits(matched, false);
    }

    public void setLoadingText(@Nullable String text) {
        loadingText = text;
    }

    /** The texts shown instead of rows: while the model is empty and while it is loading. */
    public void setMessages(@Nullable String emptyText, @Nullable String loadingText, @Nullable OverlapInput model) {
        this.emptyText = emptyText;
        this.loadingText = loadingText;
        // Rows are dropped only for a different, non-null model. Then getMessage shows a text
        // until load() fills the rows again.
        if (model != null && model != graph) {
            visibleCommits.clear();
        }
    }

    /** The text to show instead of rows, null while there are rows to show. */
    @Nullable
    public String getMessage() {
        if (!visibleCommits.isEmpty()) {
            return null;
        }
        // loadingText is shown while there is no graph or it is still loading. emptyText is shown
        // once a loaded graph has no rows.
        return graph == null || !graph.isLoaded() ? loadingText : emptyText;
    }

    /**
     * Shows the model: its commits become the rows, the selection keeps the commits still shown unless a new
     * selection is to be made. The callback decides whether the view took the model.
     */
    @NotNull
    public GraphLoadResult load(@Nullable OverlapInput model, @Nullable ObjectId focus, boolean updateSelection,
                                @NotNull GraphContext context, boolean firstParentOnly, @NotNull GraphRelations relations,
                                @NotNull VisibleRange range, @Nullable LoadCallback callback) {
        // A null model changes nothing, not even the texts or the selection.
        if (model == null) {
            return GraphLoadResult.unchanged;
        }
        graph = model;
        graphContext = context;
        headBranch = model.getHeadState().getBranch();
        // The ids must be read before the rows are replaced. The new model brings its own
        // CommitChange objects, and only matching by id carries the selection over.
        final Set<ObjectId> selectedIds = getSelectionState();
        visibleCommits.clear();
        visibleCommits.addAll(model.getNodes());
        // a new model has rows of its own: the selection keeps their commits
        selectedCommits.clear();
        for (CommitChange commit : visibleCommits) {
            if (selectedIds.contains(commit.getId())) {
                selectedCommits.add(commit);
            }
        }
        // The focus replaces the carried-over selection only when updateSelection is set and the
        // focused commit is among the new rows.
        if (updateSelection && focus != null) {
            final CommitChange focused = findCommit(focus);
            if (focused != null) {
                select(focused, true, SelectionMode.SET);
            }
        }
        if (model.isLoaded()) {
            // Copied and cleared before running, so a command that calls invoke or reset does not
            // change the list being walked. Each waiting command runs once.
            final List<Runnable> commands = List.copyOf(pendingCommands);
            pendingCommands.clear();
            commands.forEach(Runnable::run);
        }
        updateTable();
        // A null callback counts as taken. Either way the model, rows and selection have already
        // been replaced.
        return callback == null || callback.loaded(model) ? GraphLoadResult.updated : GraphLoadResult.unchanged;
    }

    /** Runs the command once the graph shows a loaded model. */
    public void apply(@NotNull Command command) {
        invoke(command::run);
    }

    /** Takes the rows anew from the shown model, keeping the selection of the commits still shown. */
    public void refresh() {
        if (graph == null) {
            return;
        }
        visibleCommits.clear();
        visibleCommits.addAll(graph.getNodes());
        // Keeps selected commits by CommitChange equality, unlike load(), which matches by id.
        selectedCommits.retainAll(visibleCommits);
        updateTable();
    }

    /** Writes the refs of a commit row into its tooltip, the one HEAD points to in bold; an overflowing row adds a hint. */
    static void fillCommitRow(@NotNull Collection labels, @Nullable String headName, @NotNull ColorSet colors, boolean overflow,
                              @NotNull LogEntry entry) {
        for (Object label : labels) {
            // labels is a raw collection, and every element must be a CommitEntry or the cast
            // throws.
            final CommitEntry ref = (CommitEntry) label;
            final String name = ref.getBranch().getName();
            entry.newLine(1);
            // With a null headName no ref is bold.
            if (name.equals(headName)) {
                entry.appendBold(name);
            } else {
                entry.append(name, colors.styleOf(ref));
            }
        }
        if (overflow) {
            entry.newLine(1);
            entry.appendDetail("The message is cut off in the row.");
        }
    }

    /** The view that undoable operations on the graph's commits return to. */
    @NotNull
    public static UndoContext createUndoContext(@NotNull LogModel graphView) {
        return new UndoContext();
    }

    /** Drops the selection and the commands waiting for it; the shown model stays. */
    public void reset() {
        // The rows and the shown graph stay. Commands queued through invoke are dropped and never
        // run.
        selectedCommits.clear();
        pendingCommands.clear();
        updateTable();
    }

    public void dispose() {
        // The rows are cleared before reset() so that its updateTable draws an empty table.
        graph = null;
        headBranch = null;
        visibleCommits.clear();
        reset();
        if (overlaps != null) {
            overlaps.cancel();
        }
        if (disposeListener != null) {
            disposeListener.run();
        }
    }

    /** Selects or deselects the commit; {@link SelectionMode#SET} drops the rest of the selection first. */
    public void select(@NotNull CommitChange commit, boolean on, @NotNull SelectionMode mode) {
        // SET clears first, so SET with on set to false leaves nothing selected.
        if (mode == SelectionMode.SET) {
            selectedCommits.clear();
        }
        if (on) {
            selectedCommits.add(commit);
        } else {
            selectedCommits.remove(commit);
        }
        // Only the selection is fired again. The rows are not rebuilt.
        redrawTable();
    }

    public void selectCommits(@NotNull List<CommitChange> commits, boolean add) {
        // When add is false the list replaces the selection. Duplicates collapse in the set, which
        // keeps the first order.
        if (!add) {
            selectedCommits.clear();
        }
        selectedCommits.addAll(commits);
        redrawTable();
    }
}
