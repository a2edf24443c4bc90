/*
 * Marks the first event of a merge request, the one that no earlier MergeRequestEvent precedes.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class InitialMergeRequestEvent extends MergeRequestEvent {
    public InitialMergeRequestEvent(@NotNull GitLabProject repositoryRef, long id, long number, @NotNull ObjectId objectId, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text, @NotNull MergeRequestSnapshot snapshot) {
        // The previous event is passed as null because an initial event starts the chain.
        super(repositoryRef, id, number, objectId, date, author, text, snapshot, null);
    }

}
