package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface SubmoduleHolder {
    @NotNull
    Model getModel();

    @NotNull
    Ref getRef();

    @NotNull
    Model getRepository();

    @NotNull
    Collection getFiles();

    @NotNull
    HolderStatus getStatus();

    /** Whether the directory is tracked by its repository. */
    @NotNull
    TrackedState getTrackedState();
}
