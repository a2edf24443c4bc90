package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the names of repositories.
 */
public interface Localizer {
    void add(@NotNull String name);
}
