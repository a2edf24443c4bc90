/*
 * Runs git bisect start, good, bad and reset. Marking returns the commit that git names next in
 * its output.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitBisect extends GitCommand {

    public GitBisect(@NotNull GitCommandContext repository) {
        super(repository);
    }

    public void startBisect(@NotNull OutputMode listener) throws GitException {
        this.runCommand(PathList.of("bisect", "start"), listener);
    }

    @Nullable
    public ShaNamed markBisect(boolean asGood, @Nullable ShaNamed commitRev, @NotNull OutputMode listener) throws GitException {
        String mode = asGood ? "good" : "bad";
        PathList cmb = new PathList("bisect");
        cmb.add(mode);
        if (commitRev != null) {
            cmb.add(commitRev.name());
        }

        // The handler fills this holder from "commit <id>" lines in the output. A null commitRev
        // omits the revision, so git marks the currently checked-out commit.
        BranchHolder branch = new BranchHolder();
        this.runCommand(cmb, new BisectOutputHandler(this, listener, branch));
        return (ShaNamed) branch.get();
    }

    public void resetBisect(@NotNull OutputMode listener) throws GitException {
        this.runCommand(PathList.of("bisect", "reset"), listener);
    }
}
