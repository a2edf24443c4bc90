/*
 * Runs Git object commands through the context of a repository command. The unmerged paths come
 * from a name-only diff that keeps only unmerged entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Git object commands on a repository.
 */
public class ObjectOperations extends RepoCommand {
    public ObjectOperations(@NotNull GitCommandContext context) {
        super(context);
    }

    /** The paths that have merge conflicts. */
    @NotNull
    public List<ContextRef> getUnmergedPaths() throws GitException {
        final PathList params = new PathList("diff");
        params.add("--name-only");
        params.add("--diff-filter=U");
        final List<ContextRef> result = new ArrayList<>();
        // The collector fills result while the command runs, and the list is returned only after
        // runCommand has come back.
        runCommand(params, new UnmergedPathCollector(null, result));
        return result;
    }
}
