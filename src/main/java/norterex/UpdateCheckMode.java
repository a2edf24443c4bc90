/*
 * Whether updates are checked, with the id under which UpdateCheck stores each mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum UpdateCheckMode {
    ENABLED("enabled"),
    DISABLED("disabled");

    private final String id;

    UpdateCheckMode(@NotNull final String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }
}
