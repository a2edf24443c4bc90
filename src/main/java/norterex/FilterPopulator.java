package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the list of items a filter field chooses from.
 */
public interface FilterPopulator {
    void populate(@NotNull List sink);
}
