/*
 * Base for project events: builds the activity from a PullRequestId made of the project and a
 * number, and keeps a separate long id. That id alone drives hashing and equality, and the
 * subclasses add their own fields on top.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectEvent extends BaseActivity {
    private final long id;

    protected ProjectEvent(@NotNull GitLabProject repositoryRef, long id, long number, @NotNull ObjectId objectId, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text) {
        super(new PullRequestId(repositoryRef, number), objectId, date, author, text, false);
        this.id = id;
    }

    @Override
    protected int computeHash() {
        // Truncates the id to int, so ids that differ only in their high 32 bits share a hash;
        // isEqualTo still compares the full long.
        return (int) id;
    }

    @Override
    protected boolean isEqualTo(BaseActivity other) {
        return id == ((ProjectEvent) other).id;
    }

    @Override
    public String toString() {
        // Prints the ref, the id in brackets and the aliases.
        return getRef() + " [" + id + "]: " + getAliases();
    }
}
