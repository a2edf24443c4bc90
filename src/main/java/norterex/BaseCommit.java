package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a ref graph as a row of the log: its id, the user of the graph it was built for and its author.
 */
public abstract class BaseCommit extends AbstractLinkedCommit {
    protected BaseCommit(@NotNull ObjectId id, @NotNull RefPolicy refPolicy) {
        super(id);
    }

    public abstract String getMessage();

    /** The author, whose identity gives the commit its color. */
    public abstract PersonIdent getColor();

    @NotNull
    public ObjectId getId() {
        return (ObjectId) getPayload();
    }

    /**
     * The commit's time is its author's date, in milliseconds since the epoch.
     */
    @Override
    public long getTime() {
        return getColor().getWhen().getTime();
    }

    @NotNull
    @Override
    public CommitRefRow getRefSource() {
        // Fails when no ref row was set on the commit.
        return Assertions.notNull(getRefRow());
    }

    @Override
    public Object getValue() {
        return getPayload();
    }
}
