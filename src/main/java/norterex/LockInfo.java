package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git LFS lock held on a file.
 */
public final class LockInfo {
    @NotNull
    private final String description;

    public LockInfo(@NotNull String description) {
        this.description = description;
    }

    @NotNull
    public String getDescription() {
        return description;
    }
}
