/*
 * Lists the repository operations that git-flow steps are written against, so flow logic depends
 * on this interface rather than on a concrete repository. Three boolean queries report unpushed
 * commits, dirty files, and dirty or staged files; the other members act on the repository. Every
 * member except getRepository declares GitException, and most operations take an OutputMode for
 * their output.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git operations that git-flow commands are built from.
 */
public interface GitFlowContext {
    /**
     * The only member that throws RepositoryException instead of GitException.
     */
    @NotNull
    PooledRepository getRepository() throws RepositoryException;

    boolean hasUnpushed() throws GitException;

    boolean hasDirty() throws GitException;

    boolean hasDirtyOrStaged() throws GitException;

    void fetch(@NotNull UserIdentity remote, @NotNull List<RefSpec> refSpecs, boolean prune, boolean tags,
               @NotNull OutputMode output, @NotNull Progress progress) throws GitException;

    /**
     * Checkout comes in two forms: by a LocationSource, or by a named object with an optional new
     * branch name, force and detach flags and a ModelNotifier.
     */
    void checkout(@NotNull LocationSource location, @NotNull OutputMode output, @NotNull Progress progress) throws GitException;

    void checkout(@NotNull NamedObject target, @Nullable String newBranch, boolean force, boolean detach,
                  @NotNull ModelNotifier notifier, @NotNull OutputMode output, @NotNull Progress progress) throws GitException;

    void merge(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException;

    void merge(@NotNull NamedRef ref, @Nullable String name, boolean force, boolean fastForward, @NotNull ModelNotifier notifier,
               @NotNull OutputMode output, Progress progress) throws GitException;

    void commit(@NotNull String message, @Nullable PersonIdent author, @NotNull OutputMode output, Progress progress) throws GitException;

    void blame(@NotNull NamedRef ref, boolean all, @NotNull MergeMode summary, @Nullable String regex, @NotNull OutputMode output) throws GitException;

    void annotate(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException;

    /**
     * The only operation here that also takes a CancelToken, besides output and progress.
     */
    void addWorktree(@Nullable NamedRef branch, @Nullable ObjectId startPoint, @NotNull NamedRef target, boolean force,
                     @NotNull OutputMode output, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException;

    void createBranch(@NotNull Branch branch, @Nullable NamedRef ref, boolean checkout, @NotNull OutputMode output) throws GitException;

    void updateBranch(@NotNull Branch branch, @NotNull OutputMode output) throws GitException;

    void resetBranch(@NotNull Branch branch, @NotNull ObjectId target, @Nullable String reflogMessage,
                     @NotNull OutputMode output) throws GitException;

    void subtree(@NotNull String prefix, @NotNull NamedRef ref, boolean isUrl, @Nullable String message, @NotNull OutputMode output) throws GitException;

    void setUpstream(@NotNull Branch branch, @NotNull Branch upstream, @NotNull OutputMode output) throws GitException;

    void show(@NotNull Branch base, @NotNull Branch other, @Nullable String paths, @NotNull OutputMode output) throws GitException;

    /**
     * Besides output and progress, needs the flow operation, a label, stash settings and a
     * ProceedListener.
     */
    void stashOnDemand(@NotNull FlowOperation operation, @NotNull String label, boolean add, @NotNull OutputMode output,
                       @NotNull Progress progress, @NotNull GlobalStashSettingsProvider settings, @NotNull ProceedListener listener) throws GitException;

    /**
     * Takes a ModelNotifier, the type also passed to the notifying forms of checkout and merge.
     */
    void refreshModel(@NotNull ModelNotifier notifier, @NotNull OutputMode output) throws GitException;

    void push(@NotNull LocationSource remote, @NotNull OutputMode output) throws GitException;
}
