/*
 * The three ways the commit dialog can go on during AI message generation, each with a string id
 * for storage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// How the commit dialog goes on while the AI generates a commit message.
public enum AiConcurrency {
    NONE("none"),
    DESCRIPTION("description"),
    BACKGROUND("background");

    @NotNull
    private final String id;

    AiConcurrency(@NotNull String id) {
        this.id = id;
    }

    /**
     * Scans the values in turn and matches case-sensitively; a null or unknown id returns
     * defaultValue. For example, "background" gives BACKGROUND, but "Background" gives the
     * default.
     */
    @NotNull
    public static AiConcurrency fromId(@Nullable String id, @NotNull AiConcurrency defaultValue) {
        for (AiConcurrency value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        return defaultValue;
    }

    @NotNull
    public String getId() {
        return id;
    }
}
