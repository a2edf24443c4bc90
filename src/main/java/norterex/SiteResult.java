/*
 * Pairs a list of items with an enabled flag, both fixed at construction; getItems returns the
 * very list that was passed to the constructor, not a copy.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SiteResult<T> {
    @NotNull
    private final List<T> items;
    private final boolean enabled;

    public SiteResult(@NotNull List<T> items, boolean enabled) {
        this.items = items;
        this.enabled = enabled;
    }

    @NotNull
    public List<T> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
