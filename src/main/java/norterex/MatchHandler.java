/*
 * Receives nodes with their parent ids; deferred handlers finish their linking in flush.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MatchHandler {
    boolean handle(Object node, ObjectId[] gitParents, CancelToken token) throws GitException;

    void flush(boolean i, @NotNull NodeCreator collectFirst);

    boolean isDeferred();
}
