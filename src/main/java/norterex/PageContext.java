package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a selection page keeps its state: the key of its settings and the keys its tables remember their state under.
 */
public final class PageContext {
    /** Hands out the keys of the tables of a page. */
    @FunctionalInterface
    public interface KeyStore {
        @NotNull
        SelectionKey get(@NotNull String name);
    }

    @NotNull
    private final String settingsKey;

    public PageContext(@NotNull String settingsKey) {
        this.settingsKey = settingsKey;
    }

    @NotNull
    public KeyStore getStore() {
        return name -> new SelectionKey(settingsKey + "." + name);
    }

    @NotNull
    public String getSettings() {
        return settingsKey;
    }
}
