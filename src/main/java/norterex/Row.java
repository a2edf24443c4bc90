/*
 * Holds one table row's content item, fixed at construction and read back through its single
 * getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a {@link TableModel}.
 */
public final class Row {
    @NotNull
    private final ContentItem content;

    public Row(@NotNull ContentItem content) {
        this.content = content;
    }

    @NotNull
    public ContentItem getContent() {
        return content;
    }
}
