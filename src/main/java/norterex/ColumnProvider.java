package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column of a table: its title and the text of its cell in a row.
 */
public abstract class ColumnProvider {
    @NotNull
    private final String title;

    protected ColumnProvider(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public abstract String format(@NotNull Object row);
}
