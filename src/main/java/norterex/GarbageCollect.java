/*
 * Runs repository cleanup commands, feeding their output to a ProgressParser that watches the
 * "Removing duplicate objects: " prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GarbageCollect extends RepoCommand {
    public GarbageCollect(@NotNull GitCommandContext context) {
        super(context);
    }

    public void expireReflog(@NotNull OutputMode mode, Progress progress) throws GitException {
        PathList w = new PathList("reflog");
        w.add("expire");
        // --expire=now with --all drops every reflog entry of every ref at once, so a later gc
        // with prune can remove objects that only reflogs still reached.
        w.add("--expire=now");
        w.add("--all");
        runCommand(w, mode, new ProgressParser(progress, "Removing duplicate objects: "));
    }

    public void runGc(boolean prune, boolean aggressive, @NotNull OutputMode mode, Progress progress) throws GitException {
        PathList w = new PathList("gc");
        if (prune) {
            // Removes unreachable loose objects right away, whatever their age.
            w.add("--prune=now");
        }
        if (aggressive) {
            w.add("--aggressive");
        }
        runCommand(w, mode, new ProgressParser(progress, "Removing duplicate objects: "));
    }
}
