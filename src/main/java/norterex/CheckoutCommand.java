/*
 * Builds `git checkout` argument lists for four cases: switching branches, checking out paths,
 * resolving conflicts by side, and restoring the whole tree. Branch switches run through
 * runCommand with a ProgressParser that reads lines starting with "Checking out files: ". Path
 * forms hand their paths to runPathspec from PathspecCommand. Only checkout wraps the run with an
 * EolCheckout, created before Git runs and asked to fix line endings afterwards.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckoutCommand extends PathspecCommand {
    /**
     * Repository handed to EolCheckout.createWithAttributes on every plain checkout.
     */
    private final OpenedRepository branchStore;

    public CheckoutCommand(@NotNull GitCommandContext context, @NotNull OpenedRepository branchStore, @NotNull RefDatabase refDatabase) {
        super(context, refDatabase);
        this.branchStore = branchStore;
    }

    /**
     * Options go before the branch so the branch stays the last argument, for example
     * newBranchName "feature", force true and branch main give `checkout -b feature -f main`, with
     * --quiet first when the setting is on.
     */
    public void checkout(NamedRef branch, @Nullable String newBranchName, boolean force, boolean quietForced, boolean ignoreOtherWorktrees, @NotNull OutputMode handler, Progress progress) throws GitException {
        PathList cmd = new PathList("checkout");
        if (LicenseSettings.getBoolean("core.checkout.quiet", quietForced)) {
            cmd.add("--quiet");
        }
        if (newBranchName != null) {
            cmd.add("-b");
            cmd.add(newBranchName);
        }
        if (force) {
            cmd.add("-f");
        }
        // allow checking out branches that are in use by other worktrees
        if (ignoreOtherWorktrees && GitClient.isVersionAtLeast(getVersion(), "2.5")) {
            cmd.add("--ignore-other-worktrees");
        }
        String refOrBranch = Branch.nameOf(branch);
        cmd.add(refOrBranch);
        // Created before runCommand and used only after it returns, so if runCommand throws,
        // fixLineEndings never runs.
        EolCheckout eolCheckout = EolCheckout.createWithAttributes(getContext(), branchStore, getTempFiles());
        runCommand(cmd, handler, new ProgressParser(progress, "Checking out files: "));
        eolCheckout.fixLineEndings(handler, Monitor.of(progress));
    }

    /** Checks out the branch, merging local changes into it (or dropping them when forced). */
    public void merge(NamedRef branch, @Nullable String newBranchName, boolean force, boolean quietForced, boolean ignoreOtherWorktrees, @NotNull OutputMode handler, Progress progress) throws GitException {
        PathList cmd = new PathList("checkout");
        if (LicenseSettings.getBoolean("core.checkout.quiet", quietForced)) {
            cmd.add("--quiet");
        }
        // Force replaces --merge instead of adding to it, so the two options never appear
        // together.
        cmd.add(force ? "-f" : "--merge");
        if (newBranchName != null) {
            cmd.add("-b");
            cmd.add(newBranchName);
        }
        cmd.add(Branch.nameOf(branch));
        runCommand(cmd, handler, new ProgressParser(progress, "Checking out files: "));
    }

    /**
     * With resyncIndex, "HEAD" before the paths makes Git restore them from the HEAD commit;
     * without it they come from the index.
     */
    public void checkoutFiles(List paths, boolean resyncIndex, @NotNull OutputMode handler, Progress progress) throws GitException {
        PathList cmd = new PathList("checkout");
        if (resyncIndex) {
            cmd.add("HEAD");
        }
        runPathspec(cmd, paths, handler, progress);
    }

    /**
     * Each side maps to exactly one option: ours to --ours, theirs to --theirs, and conflict to
     * --merge, which re-creates the conflict markers.
     */
    public void checkoutConflicts(List paths, @NotNull ConflictSide side, @NotNull OutputMode handler, Progress progress) throws GitException {
        PathList cmd = new PathList("checkout");
        if (side == ConflictSide.ours) {
            cmd.add("--ours");
        } else if (side == ConflictSide.theirs) {
            cmd.add("--theirs");
        } else if (side == ConflictSide.conflict) {
            cmd.add("--merge");
        } else {
            // ConflictSide has only the three constants handled above, so only a null side can
            // reach this throw; its message is then "null".
            throw new GitRuntimeException(String.valueOf(side));
        }
        runPathspec(cmd, paths, handler, progress);
    }

    /**
     * "." restores every path under the command's working directory from the index, dropping
     * unstaged changes there.
     */
    public void checkoutAll(@NotNull OutputMode handler) throws GitException {
        runCommand(PathList.of("checkout", "."), handler);
    }
}
