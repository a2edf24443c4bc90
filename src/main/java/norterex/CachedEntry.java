package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * An item the pull request store caches by its key: a pull request or a comment, with the date it was last changed.
 */
public interface CachedEntry {
    /**
     * The key the store caches the item under.
     */
    @NotNull
    String getKey();

    @NotNull
    Date getDate();
}
