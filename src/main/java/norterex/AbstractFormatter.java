package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column of a table: its title and the text of its cell in a row.
 */
public abstract class AbstractFormatter {
    @NotNull
    private final String title;

    protected AbstractFormatter(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public abstract String getText(@NotNull Object row);
}
