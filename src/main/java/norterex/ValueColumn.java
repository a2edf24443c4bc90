package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column under a title whose cells show a text of their row.
 */
abstract class ValueColumn {
    @NotNull
    private final String title;

    protected ValueColumn(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    protected abstract String getText(@NotNull Object element);

    /** Writes the text of the element into its cell. */
    protected void setValue(@NotNull Object element, @NotNull CellText data) {
        final String text = getText(element);
        data.setText(text != null ? text : "");
    }
}
