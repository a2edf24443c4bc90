package norterex;

import java.nio.file.Path;
import java.util.List;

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
        this.model = model;
        this.state = RepoState.create(new Node(model.getPath(), model), true);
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
        return state;
    }

    record Node(@NotNull Path getPath, @Nullable Model getModel) implements RepoNode {
        @Override
        public @Nullable RepoEntry getEntry() {
            return null;
        }

        @Override
        public @NotNull NodeKind getState() {
            return NodeKind.REPOSITORY;
        }
    }
}
