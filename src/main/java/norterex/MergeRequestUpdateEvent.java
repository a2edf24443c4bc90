/*
 * A merge request event that also records a code location and a branch name. Both fields are added
 * to the inherited hash and equality checks.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestUpdateEvent extends MergeRequestEvent implements Taggable {
    /**
     * Exposed through getChange, which implements Taggable.
     */
    private final CodeLocation change;
    private final String branch;

    public MergeRequestUpdateEvent(@NotNull GitLabProject project, long id, long number, @NotNull String branch, @NotNull ObjectId objectId, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull CodeLocation change, @NotNull String text, @NotNull MergeRequestSnapshot details, @Nullable MergeRequestEvent previous) {
        super(project, id, number, objectId, date, author, text, details, previous);
        this.branch = branch; this.change = change;
    }

    @Override
    @NotNull
    public CodeLocation getChange() {
        return change;
    }


    @Override
    protected int computeHash() {
        // change and branch are @NotNull; a null in either would throw here, while isEqualTo uses
        // Objects.equals and tolerates it.
        return super.computeHash() ^ change.hashCode() ^ branch.hashCode();
    }

    @Override
    protected boolean isEqualTo(BaseActivity other) {
        // The parent check runs first, so the casts below are reached only when the ids, snapshots
        // and previous events already match.
        return (super.isEqualTo(other)
                && Objects.equals(change, ((MergeRequestUpdateEvent) other).change)
                && Objects.equals(branch, ((MergeRequestUpdateEvent) other).branch)
        );
    }


    @NotNull
    public String getBranch() {
        return branch;
    }
}
