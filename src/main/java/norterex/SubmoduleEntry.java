/*
 * Presents a submodule of a superproject as a repository entry. The inherited tab state is built
 * for the submodule's working directory, resolved inside the superproject, while getRepo, getRef
 * and getType answer from the superproject and the submodule's status entry. Index, stash and node
 * lookups go through ModelRegistry by path, so they yield null, or a node without a model, for any
 * path that has no registered model.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A submodule of the repository a lane shows, with its path and state in the superproject; it is a repository of its
 * own, whose status a refresh reads as for a repository tab.
 */
final class SubmoduleEntry extends OpenRepositoryTab implements RepoEntry {
    @NotNull
    private final Model superproject;
    @NotNull
    private final WorkingTreeFile submodule;

    /**
     * @param submodule the submodule as the superproject's status lists it
     */
    SubmoduleEntry(@NotNull Model superproject, @NotNull WorkingTreeFile submodule) {
        // The submodule's path inside the superproject is resolved to its own directory, which
        // then serves as this entry's path and key.
        super(new FileStatus(submodule.getName(), superproject.resolve(submodule.getRef().getPath()), false));
        this.superproject = superproject;
        this.submodule = submodule;
    }

    @NotNull
    @Override
    public Object getKeyObject() {
        return getPath();
    }

    @NotNull
    @Override
    public Set getProblemStates() {
        return problemStates;
    }

    @Nullable
    @Override
    public IndexFile getRefDatabase(@NotNull Path key) {
        // Reads the index file of the registered model's directory, using that model's object id
        // factory and head id; null when no model is registered or reading fails.
        final Model model = ModelRegistry.find(key);
        try {
            return model != null ? IndexFile.read(model.getDirectory().resolve("index"), model.getObjectIdFactory(), model.getHeadId(), false) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void collect(@NotNull Path key, @NotNull RepoItemVisitor visitor, @NotNull ItemFilter filter) {
        // Only this entry's own path is answered; for any other key the visitor is not called.
        if (key.equals(getPath())) {
            final List<RepoItem> items = files.stream().map(RepoItem.class::cast).filter(filter::accepts).toList();
            // The second list keeps the accepted items whose entry type counts as changed; the
            // cast requires every file to be a WorkingTreeFile.
            visitor.visit(key, items, items.stream().filter(item -> EntryType.CHANGED_TYPES.contains(((WorkingTreeFile) item).getEntryType())).toList(),
                          !getEntries().isEmpty());
        }
    }

    /** The stashes of the node's repository, as its last refresh read them. */
    @Nullable
    @Override
    public RepoInfo getInfo(@NotNull RepoNode node) {
        final Model model = ModelRegistry.find(node.getPath());
        // Each call of the returned info copies the model's stashes at that moment.
        return model != null ? () -> Set.copyOf(model.getStashes()) : null;
    }

    @NotNull
    @Override
    public Collection getNodes() {
        // The model may be null if none is registered for this path.
        return List.of(new ActionSettingsHolder.Node(getPath(), ModelRegistry.find(getPath())));
    }

    @NotNull
    @Override
    public RepoRef getRepo() {
        return superproject;
    }

    @NotNull
    @Override
    public ContextRef getRef() {
        return submodule.getRef().getPath();
    }

    @NotNull
    @Override
    public EntryType getType() {
        return submodule.getEntryType();
    }

    @Nullable
    @Override
    public RepoEntryState getState() {
        // Non-openable types have no state; openable ones are MODIFIED when their type counts as
        // changed, otherwise CLEAN.
        return !EntryType.OPENABLE_TYPES.contains(getType()) ? null : EntryType.CHANGED_TYPES.contains(getType()) ? RepoEntryState.MODIFIED : RepoEntryState.CLEAN;
    }
}
