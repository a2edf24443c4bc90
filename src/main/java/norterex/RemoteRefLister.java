package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the refs of a remote repository by name, with {@code git ls-remote}.
 */
public final class RemoteRefLister {
    @NotNull
    private final LsRemoteCommand command;

    /**
     * The id factory may be null and is passed on as is.
     */
    public RemoteRefLister(@NotNull GitClient client, @Nullable ObjectIdFactory idFactory, @NotNull Path workingDirectory, @NotNull GitConfigLocations config) {
        this.command = new LsRemoteCommand(workingDirectory, client, idFactory, config);
    }

    /** The refs of the remote whose full names start with the prefix. */
    @NotNull
    public Listing listRefs(@NotNull LocationSource remote, @NotNull String prefix, @NotNull OutputMode mode, @NotNull CancelToken cancelToken) throws GitException {
        // Only the ref names of the listing are kept.
        return new Listing((Set<Branch>) command.listRefs(remote, prefix, mode, cancelToken).getRefNames());
    }

    public record Listing(@NotNull Set<Branch> refs) {
        @NotNull
        public Set<Branch> getRefs() {
            return refs;
        }
    }
}
