package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A store of string values by key (e.g. the settings or secrets of an account).
 */
public interface KeyValueStore {

    @Nullable
    StoredEntry getEntry(@NotNull String key);

    /**
     * Sets the value; null removes the entry.
     */
    void setValue(@NotNull String key, @Nullable String value);

    /**
     * Only forwards to setValue, so null here also removes the entry.
     */
    default void put(@NotNull String key, @Nullable String value) {
        setValue(key, value);
    }

    /** Loads the icons of the preference pages into the shared images. */
    static void init() {
        // Uses the same path scheme that getReferenceIcon relies on, and the second argument is
        // always true.
        for (final String name : new String[] {"general", "repositories", "accounts", "tools", "appearance"}) {
            UiThread.getInstance().loadImage("/images/preferences/" + name, true);
        }
    }

    /** A preferences icon of the standard size, to check the sizes of the other icons against. */
    @NotNull
    static Nameable getReferenceIcon() {
        // general is one of the names that init loads.
        return Nameable.of(new IconImpl(UiThread.getInstance().loadImage("/images/preferences/general", true)));
    }
}
