package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository whose settings the actions of the working tree window, such as the commit message generation, use.
 */
final class ActionSettingsHolder implements StashListing, CommitContext {
    @NotNull
    private final Model model;
    @NotNull
    private final RepoState state;

    ActionSettingsHolder(@NotNull Model model) {
        this(model, List.of());
    }

    /** With the changed files of the window's last scan, which the AI triggers compare from refresh to refresh. */
    ActionSettingsHolder(@NotNull Model model, @NotNull List<WorkingTreeFile> files) {
        this.model = model;
        final Set<String> untracked = new HashSet<>();
        final Set<String> unstaged = new HashSet<>();
        final Set<String> staged = new HashSet<>();
        for (WorkingTreeFile file : files) {
            // Staged when the index side is neither unmodified nor ignorable.
            if (!FileState.isUnmodified(file.getIndexType()) && !FileState.isIgnorable(file.getIndexType())) {
                staged.add(file.getPathString());
            }
            // On the working tree side, ignorable counts as untracked and anything else modified
            // counts as unstaged. A file can also be in staged at the same time.
            if (FileState.isIgnorable(file.getWtType())) {
                untracked.add(file.getPathString());
            } else if (!FileState.isUnmodified(file.getWtType())) {
                unstaged.add(file.getPathString());
            }
        }
        // The index holds no entries here. The flag says whether anything was staged, e.g. false
        // for an empty file list.
        this.state = RepoState.create(new Node(model.getPath(), model), new IndexFile(List.of(), model.getHeadId(), !staged.isEmpty()), untracked, unstaged, staged);
    }

    @NotNull
    @Override
    public Model root() {
        return model;
    }

    @Override
    public List<NamedRevision> getStashes() {
        return model.getStashes();
    }

    /** The working tree as it is when the commit message is generated. */
    @NotNull
    @Override
    public RepoState getState() {
        return state;
    }

    @NotNull
    @Override
    public AiClient getClient() {
        // The repo state also serves as the AI client.
        return state;
    }

    record Node(@NotNull Path getPath, @Nullable Model getModel) implements RepoNode {
        @Override
        public @Nullable RepoEntry getEntry() {
            // A bare repository node: no entry, and its kind is always REPOSITORY.
            return null;
        }

        @Override
        public @NotNull NodeKind getState() {
            return NodeKind.REPOSITORY;
        }
    }
}
