package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title under which a view is shown.
 */
public final class ViewTitle {
    @NotNull
    private final String text;

    public ViewTitle(@NotNull String text) {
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
