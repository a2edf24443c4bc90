package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An activity on a pull request or project, like a comment or a commit: who did it when, on which commit, with which text.
 * Two activities are equal when the base values and those that the subclass compares are equal.
 */
public abstract class BaseActivity {
    @NotNull
    private final PullRequestId id;
    @NotNull
    private final ObjectId commit;
    @NotNull
    private final Date date;
    @NotNull
    private final AuthorIdentity author;
    @NotNull
    private final String message;
    private final boolean obsolete;

    protected BaseActivity(@NotNull PullRequestId id, @NotNull ObjectId commit, @NotNull Date date, @NotNull AuthorIdentity author,
                           @NotNull String message, boolean obsolete) {
        this.id = id;
        this.commit = commit;
        this.date = date;
        this.author = author;
        this.message = message;
        this.obsolete = obsolete;
    }

    @NotNull
    public PullRequestId getId() {
        return id;
    }

    /** Where in the code the activity was made, for inline comments; null for the others. */
    @Nullable
    public CodeLocation getRef() {
        return null;
    }

    @Nullable
    public CodeLocation getType() {
        return getRef();
    }

    @Nullable
    public CodeLocation getChange() {
        return getType();
    }

    @Nullable
    public CodeLocation getPayload() {
        return getChange();
    }

    /** The repository the activity belongs to. */
    @NotNull
    public RepoId getRepoId() {
        return (RepoId) id.getId();
    }

    @NotNull
    public ObjectId getCommit() {
        return commit;
    }

    /** The commit by which cached activities are replaced by newly read ones. */
    @NotNull
    public ObjectId getKey() {
        return commit;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public AuthorIdentity getAuthor() {
        return author;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getAliases() {
        return message;
    }

    // The subclasses name their hash and comparison by one of the hooks below; each hands on to the next.
    protected int computeHash() {
        return computeHashCode();
    }

    protected int computeHashCode() {
        return activityHashCode();
    }

    protected int activityHashCode() {
        return Objects.hash(id, commit, date, author, message, obsolete);
    }

    protected boolean isEqualTo(@NotNull BaseActivity other) {
        return isSameActivity(other);
    }

    protected boolean isSameActivity(@NotNull BaseActivity other) {
        return sameAs(other);
    }

    protected boolean sameAs(@NotNull BaseActivity other) {
        return id.equals(other.id) && commit.equals(other.commit) && date.equals(other.date) && author.equals(other.author)
               && message.equals(other.message) && obsolete == other.obsolete;
    }

    protected static int hashOf(@Nullable Object value) {
        return Objects.hashCode(value);
    }

    protected static int nullSafeHash(@Nullable Object value) {
        return hashOf(value);
    }

    protected static int hashParent(@Nullable Object parent) {
        return hashOf(parent);
    }

    protected static boolean equalValues(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    protected static boolean sameValue(@Nullable Object a, @Nullable Object b) {
        return equalValues(a, b);
    }

    protected static boolean equalsNullSafe(@Nullable Object a, @Nullable Object b) {
        return equalValues(a, b);
    }

    protected static boolean sameParent(@Nullable Object a, @Nullable Object b) {
        return equalValues(a, b);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o.getClass() == getClass() && isEqualTo((BaseActivity) o);
    }

    @Override
    public int hashCode() {
        return computeHash();
    }
}
