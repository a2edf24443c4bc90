package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git reset commands on a repository.
 */
public class ResetOperations extends RepoCommand {
    public ResetOperations(@NotNull GitCommandContext context) {
        super(context);
    }

    /** Moves the branch to the target: with {@code git reset} when it is checked out (mode given), otherwise by its ref. */
    public void resetBranch(@NotNull Branch branch, @NotNull Branch target, @Nullable ResetMode mode, @NotNull OutputMode output) throws GitException {
        // With a mode, this runs git reset --<mode> <target>, which moves whatever branch is
        // checked out, so the branch must be the current one. The mode's string form must be the
        // option name, e.g. soft gives --soft. Without a mode, this runs git update-ref <branch>
        // <target>.
        final PathList args;
        if (mode != null) {
            args = new PathList("reset");
            args.add("--" + mode);
            args.add(target.getName());
        } else {
            args = new PathList("update-ref");
            args.add(branch.getName());
            args.add(target.getName());
        }
        runCommand(args, output);
    }
}
