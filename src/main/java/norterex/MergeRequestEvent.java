/*
 * Base for merge request events: adds a snapshot of the merge request and an optional link to the
 * prior event to a ProjectEvent. Hashing and equality both extend the parent's id-based checks
 * with these two fields.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MergeRequestEvent extends ProjectEvent {

    private final MergeRequestSnapshot details;
    /**
     * Following previous from event to event walks back through earlier events, and the chain ends
     * at null with an InitialMergeRequestEvent.
     */
    private final MergeRequestEvent previous;

    protected MergeRequestEvent(@NotNull GitLabProject repositoryRef, long id, long number, @NotNull ObjectId objectId, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text, @NotNull MergeRequestSnapshot details, @Nullable MergeRequestEvent previous) {
        super(repositoryRef, id, number, objectId, date, author, text);
        this.details = details;
        this.previous = previous;
    }

    @Override
    protected int computeHash() {
        // Equal events must hash equally, so the hash XORs in the same two fields that isEqualTo
        // compares, with nullSafeHash covering a null previous.
        return super.computeHash() ^ nullSafeHash(details) ^ nullSafeHash(previous);
    }

    @Override
    protected boolean isEqualTo(BaseActivity other) {
        // The cast assumes other is a MergeRequestEvent; comparing previous recurses down the
        // whole chain of earlier events.
        var r = (MergeRequestEvent) other;
        return super.isEqualTo(other)
                && equalsNullSafe(details, r.details)
                && equalsNullSafe(previous, r.previous);

    }

    @NotNull
    public final MergeRequestSnapshot getDetails() {
        return details;
    }

    @Nullable
    public final MergeRequestEvent getPrevious() {
        return previous;
    }

}
