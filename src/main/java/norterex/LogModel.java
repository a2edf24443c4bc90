package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** Keys of settings that are not to be stored from this view. */
    @Nullable
    NameFilter nameFilter;

    private final List<CommitChange> visibleCommits = new ArrayList<>();
    private final Set<CommitChange> selectedCommits = new LinkedHashSet<>();
    private final Map<Path, LogRootSettings> rootSettings = new HashMap<>();

    /** The commits the view shows, top to bottom. */
    @NotNull
    public List<CommitChange> getVisibleCommits() {
        return List.copyOf(visibleCommits);
    }

    @NotNull
    public Set<CommitChange> getSelectedCommits() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(selectedCommits));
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
