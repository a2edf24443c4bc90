package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a ref graph as a row of the log: its id, the user of the graph it was built for and its author.
 */
public abstract class BaseCommit extends GraphNode2 {
    @NotNull
    private final RefPolicy refPolicy;

    protected BaseCommit(@NotNull ObjectId id, @NotNull RefPolicy refPolicy) {
        super(id);
        this.refPolicy = refPolicy;
    }

    public abstract String getMessage();

    /** The author, whose identity gives the commit its color. */
    public abstract PersonIdent getColor();

    @NotNull
    public ObjectId getId() {
        return (ObjectId) getPayload();
    }

    @NotNull
    public RefPolicy getRefPolicy() {
        return refPolicy;
    }

    @Override
    public long getTime() {
        return getColor().getWhen().getTime();
    }

    @NotNull
    @Override
    public CommitRefRow getRefSource() {
        return Assertions.notNull(getRefRow());
    }

    @Override
    public Object getValue() {
        return getPayload();
    }
}
