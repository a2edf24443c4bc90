package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git merge commands on a repository.
 */
public class BlameOperations extends RepoCommand {
    public BlameOperations(@NotNull GitCommandContext context, @NotNull PooledRepository repository, @NotNull RefDatabase refDatabase) {
        super(context);
    }

    /**
     * Merges the ref into the current branch; without {@code commit} the result is left uncommitted.
     */
    public void merge(@NotNull NamedRef ref, boolean commit, @NotNull MergeMode mode, @Nullable String message,
                      @NotNull OutputMode outputMode) throws GitException {
        final PathList cmd = new PathList("merge");
        // Modes other than these three add no flag, so git's own default, including the merge.ff
        // setting, decides about fast-forwarding.
        switch (mode) {
            case FF_ONLY -> cmd.add("--ff-only");
            case NO_FF -> cmd.add("--no-ff");
            case fastForward -> cmd.add("--ff");
            default -> {
            }
        }
        if (!commit) {
            // Git stops before creating the merge commit and leaves the result in the work tree
            // and index.
            cmd.add("--no-commit");
        }
        if (message != null) {
            // Flag and message go as separate arguments, so a message with spaces needs no
            // quoting.
            cmd.add("-m");
            cmd.add(message);
        }
        // A local branch is passed by its short name, any other ref by getName().
        cmd.add(ref instanceof Branch && ((Branch) ref).isLocal() ? ((Branch) ref).getShortName() : ref.getName());
        createProcess(cmd).run(new MergeOutputHandler(outputMode, null, false), 1);
    }

    /** The merge as the git-flow commands name it. */
    public void blame(@NotNull NamedRef ref, boolean commit, @NotNull MergeMode mode, @Nullable String message,
                      @NotNull OutputMode outputMode) throws GitException {
        merge(ref, commit, mode, message, outputMode);
    }

    /** Merges the ref always with a merge commit, as git-flow finishes a branch. */
    public void annotate(@NotNull NamedRef ref, @NotNull OutputMode outputMode) throws GitException {
        merge(ref, true, MergeMode.NO_FF, null, outputMode);
    }

    /** Fast-forwards the current branch to the branch it tracks. */
    public void update(@NotNull Branch tracked, @NotNull OutputMode outputMode) throws GitException {
        merge(tracked, true, MergeMode.FF_ONLY, null, outputMode);
    }
}
