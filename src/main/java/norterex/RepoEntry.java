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

    @Nullable
    RefDatabase2 getRefDatabase(@NotNull Path key);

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
