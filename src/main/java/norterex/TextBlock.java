package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A block of text shown below a commit of a row, e.g. the message it will get.
 */
public final class TextBlock {
    @NotNull
    private final String text;

    public TextBlock(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
