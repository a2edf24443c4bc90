package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text a row of a table view shows.
 */
public final class ContentItem {
    @NotNull
    private final String text;

    public ContentItem(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }
}
