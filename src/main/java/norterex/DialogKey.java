package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a window of which at most one is open at a time, with its title.
 */
public final class DialogKey {
    @NotNull
    public final String id;
    @NotNull
    public final String title;

    public DialogKey(@NotNull String id, @NotNull String title) {
        this.id = id;
        this.title = title;
    }
}
