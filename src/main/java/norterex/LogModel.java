package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.StringProperty;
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
    private final Map<Path, LogRootSettings> rootSettings = new HashMap<>();

    @Nullable
    private OverlapInput graph;
    @Nullable
    private String emptyText;
    @Nullable
    private String loadingText;
    private final List<Runnable> pendingCommands = new ArrayList<>();
    /** The branch HEAD points to in the shown graph, null while detached or before a graph is shown. */
    @Nullable
    Branch headInfo;
    /** What the shown graph is drawn with. */
    @Nullable
    GraphContext graphContext;
    /** Paints the text of a commit row. */
    @NotNull
    CommitPainter commitPainter = CommitPainter.subject();
    /** Whether the rows tell how the commits changed their files. */
    boolean showChanges;

    /** The commits the view shows, top to bottom. */
    @NotNull
    public Set<CommitChange> getVisibleCommits() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(visibleCommits));
    }

    @NotNull
    public List<CommitChange> getSelectedCommits() {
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
        if (graph != null && graph.isLoaded()) {
            command.run();
        } else {
            pendingCommands.add(command);
        }
    }

    /** Replaces the selection by the shown commits that one of the rules matches; no rules keep the selection. */
    public void applySelectionRules(@NotNull Set<? extends Predicate<CommitChange>> rules) {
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
        if (model == null) {
            return GraphLoadResult.unchanged;
        }
        graph = model;
        graphContext = context;
        headInfo = model.getHeadState().getBranch();
        visibleCommits.clear();
        visibleCommits.addAll(model.getNodes());
        selectedCommits.retainAll(visibleCommits);
        if (updateSelection && focus != null) {
            final CommitChange focused = findCommit(focus);
            if (focused != null) {
                select(focused, true, SelectionMode.SET);
            }
        }
        if (model.isLoaded()) {
            final List<Runnable> commands = List.copyOf(pendingCommands);
            pendingCommands.clear();
            commands.forEach(Runnable::run);
        }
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
        selectedCommits.retainAll(visibleCommits);
    }

    /** Writes the refs of a commit row into its tooltip, the one HEAD points to in bold; an overflowing row adds a hint. */
    static void fillCommitRow(@NotNull Collection labels, @Nullable String headName, @NotNull ColorSet colors, boolean overflow,
                              @NotNull LogEntry entry) {
        for (Object label : labels) {
            final CommitEntry ref = (CommitEntry) label;
            final String name = ref.getBranch().getName();
            entry.newLine(1);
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

    /** Forgets the shown model, its rows and the selection. */
    public void reset() {
        graph = null;
        headInfo = null;
        visibleCommits.clear();
        selectedCommits.clear();
        pendingCommands.clear();
    }

    public void dispose() {
        reset();
        rootSettings.clear();
    }

    /** Selects or deselects the commit; {@link SelectionMode#SET} drops the rest of the selection first. */
    public void select(@NotNull CommitChange commit, boolean on, @NotNull SelectionMode mode) {
        if (mode == SelectionMode.SET) {
            selectedCommits.clear();
        }
        if (on) {
            selectedCommits.add(commit);
        } else {
            selectedCommits.remove(commit);
        }
    }

    public void selectCommits(@NotNull List<CommitChange> commits, boolean add) {
        if (!add) {
            selectedCommits.clear();
        }
        selectedCommits.addAll(commits);
    }

    /** The root settings of the log of the repository at the given directory, kept while this model lives. */
    @NotNull
    public synchronized LogRootSettings getLogRootSettings(@NotNull Path repository) {
        return rootSettings.computeIfAbsent(repository, key -> new RootFilters());
    }

    private static final class RootFilters implements LogRootSettings {
        @Nullable
        private String primaryFilter;
        @Nullable
        private String secondaryFilter;

        @Nullable
        @Override
        public synchronized String getPrimaryFilter() {
            return primaryFilter;
        }

        @Nullable
        @Override
        public synchronized String getSecondaryFilter() {
            return secondaryFilter;
        }

        @Override
        public synchronized void setRoots(@Nullable String primaryFilter, @Nullable String secondaryFilter) {
            this.primaryFilter = primaryFilter;
            this.secondaryFilter = secondaryFilter;
        }
    }
}
