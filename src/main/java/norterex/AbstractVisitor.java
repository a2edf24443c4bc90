package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A status visitor that is only interested in files and submodules and stops when its token is cancelled.
 */
public abstract class AbstractVisitor implements ChangeVisitor {
    @NotNull
    private final CancelToken cancelToken;

    protected AbstractVisitor(@NotNull CancelToken cancelToken) {
        this.cancelToken = cancelToken;
    }

    /**
     * Directories are ignored; only the other visit callbacks reach the subclass.
     */
    @Override
    public void visitDirectory(@NotNull DirectoryStatus directory, @NotNull AccessMode access) {
    }

    @Override
    public boolean isCancelled() {
        // The token is read on every call, so cancelling takes effect at the next check.
        return cancelToken.isCancelled();
    }
}
