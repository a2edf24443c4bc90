/*
 * Signals that the commit net under a repository root is stale, naming the root in its message.
 */
package norterex;

import java.nio.file.Path;

public class CommitNetStaleException extends GitException {
    public CommitNetStaleException(Path root) {
        super("Commit Net is stale for " + root);
    }

}
