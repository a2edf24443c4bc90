package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the commit graph: it carries the object it shows and, once laid out, its row of the graph.
 */
public abstract class Commit implements GraphRow, Linkable {
    @Nullable
    private final Object payload;
    @Nullable
    private CommitRefRow refRow;

    protected Commit(@Nullable Object payload) {
        this.payload = payload;
    }

    @NotNull
    @Override
    public Object getPayload() {
        return Assertions.notNull(payload);
    }

    /** The refs shown in this row. */
    @NotNull
    public abstract CommitRefRow getRefSource();

    /** What the object column shows for this row. */
    @Nullable
    public abstract Object getValue();

    @NotNull
    public String getLabel() {
        return String.valueOf(payload);
    }

    public CommitRefRow getRefRow() {
        return refRow;
    }

    @Override
    public CommitRefRow getRow() {
        return refRow;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
