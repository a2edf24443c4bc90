package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoEntry extends Marker {
    @NotNull
    Object getKeyObject();

    @NotNull
    Set getProblemStates();

    /**
     * This may be null; RepoState.create then builds a snapshot without refs.
     */
    @Nullable
    IndexFile getRefDatabase(@NotNull Path key);

    /** Passes the status items of the repository at {@code key} and of its submodules to the visitor, as long as it asks for more. */
    void collect(@NotNull Path key, @NotNull RepoItemVisitor visitor, @NotNull ItemFilter filter);

    /** What is known of the node's repository, null while it is not read. */
    @Nullable
    RepoInfo getInfo(@NotNull RepoNode node);

    @NotNull
    Collection getNodes();

    @NotNull
    RepoRef getRepo();

    @NotNull
    ContextRef getRef();

    @NotNull
    EntryType getType();

    /** The state of the submodule's working tree, null while it is not known. */
    @Nullable
    RepoEntryState getState();
}
