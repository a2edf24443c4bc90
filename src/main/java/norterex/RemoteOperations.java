/*
 * Runs git commands on a repository's remotes; addRemote calls git remote add with the name and
 * the location's escaped string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the remotes of a repository.
 */
public class RemoteOperations extends RepoCommand {

    public RemoteOperations(@NotNull GitCommandContext context) {
        super(context);
    }

    public void addRemote(@NotNull String name, @NotNull Location url, @NotNull OutputMode output) throws GitException {
        runCommand(PathList.of("remote", "add", name, url.toEscapedString(true)), output);
    }
}
