package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The files an external tool is given, each with the placeholder that stands for it in the tool's arguments.
 */
public enum ChooserKeys {
    FIRST("$LOCAL"), SECOND("$REMOTE"), BASE("$BASE"), MERGED("$MERGED");

    @NotNull
    private final String placeholder;

    ChooserKeys(@NotNull String placeholder) {
        this.placeholder = placeholder;
    }

    @NotNull
    public String getPlaceholder() {
        return placeholder;
    }
}
