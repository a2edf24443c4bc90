package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /** The submodules of the repository, with the one at this directory. */
    @NotNull
    default HeldSubmodules getSubmodules() {
        return new HeldSubmodules(getRepository().getSubmodules(), getRef());
    }

    record HeldSubmodules(@NotNull Submodules all, @NotNull Ref ref) {
        /** The submodule at the holder's directory, null if it is none. */
        @Nullable
        public Submodule getActive() {
            final String name = all.getNameForPath(ref.getPath());
            return name == null ? null : all.getSubmodule(name);
        }
    }
}
