package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log filter settings of a repository, kept in their own section of the repository's settings.
 */
public final class FilterConfig {
    @NotNull
    private final SettingsStore store;

    /**
     * The store is kept as given for this repository's filter section.
     */
    public FilterConfig(@NotNull SettingsStore store) {
        this.store = store;
    }
}
