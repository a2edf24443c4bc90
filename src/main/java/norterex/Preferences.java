package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's choices that dialogs and views remember (e.g. the last options of a dialog), kept in the
 * application settings.
 */
public final class Preferences {

    @NotNull
    private final SettingsStore store;

    public Preferences(@NotNull AppSettings settings, @NotNull HostingProviders hostingProviders) {
        this(settings.store);
    }

    private Preferences(@NotNull SettingsStore store) {
        this.store = store;
    }

    /**
     * The preferences of the log window.
     */
    @NotNull
    public Preferences getLogPreferences() {
        return new Preferences(store.getSection("log"));
    }

    /**
     * The value, null if none has been stored.
     */
    @Nullable
    public Boolean getBoolean(@NotNull String key) {
        return store.contains(key) ? store.getBoolean(key, false) : null;
    }

    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public void setBoolean(@NotNull String key, boolean value) {
        store.setBoolean(key, value);
    }

    public void putBoolean(@NotNull String key, boolean value) {
        setBoolean(key, value);
    }

    public int getInt(@NotNull String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public void putInt(@NotNull String key, int value) {
        store.setInt(key, value);
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public void setString(@NotNull String key, @Nullable String value) {
        store.setString(key, value);
    }

    public void putString(@NotNull String key, @Nullable String value) {
        setString(key, value);
    }

    public void remove(@NotNull String key) {
        store.remove(key);
    }

    /**
     * Stores the default (off) for an option that has no value yet, so that it shows up in the settings.
     */
    public void ensureDefault(@NotNull String key) {
        if (!store.contains(key)) {
            store.setBoolean(key, false);
        }
    }
}
