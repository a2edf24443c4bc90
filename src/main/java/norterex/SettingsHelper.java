/*
 * Converts between typed values and the strings of a SettingsStore: booleans, enum constants by
 * name, paths, and lists stored as a section with the keys "0", "1", and so on. loadPath depends
 * on the static settingsDir that initialize sets, so before that call relative paths come back
 * unresolved. readKeys and writeKeys treat an OptionStore as the set of keys whose boolean is on.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes typed values of a settings store; a list is kept as a section with the keys 0, 1, ...
 */
public final class SettingsHelper {
    /**
     * Shared by all callers; it stays null until initialize runs, and loadPath then uses it to
     * resolve relative paths.
     */
    @Nullable
    private static Path settingsDir;

    private SettingsHelper() {
    }

    /** Paths stored relative to the settings directory of the node are loaded as paths inside it. */
    public static void initialize(@NotNull SettingsStore store, @NotNull FileNode settingsDir) {
        SettingsHelper.settingsDir = NodeHandle.getPath(settingsDir);
    }

    @Nullable
    public static Boolean readBoolean(@NotNull String key, @NotNull SettingsStore store) {
        final String value = store.getString(key, null);
        // After trimming, Boolean.valueOf gives true only for "true" in any letter case, so "yes"
        // or "1" read as false; a missing key reads as null.
        return value != null ? Boolean.valueOf(value.trim()) : null;
    }

    @Nullable
    public static Boolean getOptionalBoolean(@NotNull String key, @NotNull SettingsStore store) {
        return readBoolean(key, store);
    }

    /**
     * @return the constant stored under the key, or the default if there is none or an unknown one
     */
    @NotNull
    public static <E extends Enum<E>> E read(@NotNull String key, @NotNull E defaultValue, @NotNull Class<E> type, @NotNull SettingsStore store) {
        final String value = store.getString(key, null);
        if (value != null) {
            // Matching is by exact, case-sensitive name, so a stored "red" does not match RED and
            // the default is returned.
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(value)) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }

    public static void write(@NotNull String key, @NotNull Enum<?> value, @NotNull SettingsStore store) {
        store.setString(key, value.name());
    }

    @Nullable
    public static Path loadPath(@NotNull String key, @NotNull SettingsStore store) {
        final String value = store.getString(key, null);
        // A missing, empty or whitespace-only value counts as no path.
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            final Path path = Paths.get(value);
            // For example, with settingsDir set to dir, a stored "cache" loads as dir/cache, while
            // an absolute stored path is returned unchanged.
            return settingsDir != null && !path.isAbsolute() ? settingsDir.resolve(path) : path;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void savePath(@NotNull String key, @Nullable Path path, @NotNull SettingsStore store) {
        store.setString(key, path != null ? path.toString() : null);
    }

    @NotNull
    public static List<String> getStringList(@NotNull String key, @NotNull List defaultValue, @NotNull SettingsStore store) {
        // A key that was never written yields a fresh copy of the default, so callers can change
        // the result without changing the default.
        if (!store.contains(key)) {
            return new ArrayList<>(defaultValue);
        }
        final SettingsStore section = store.getSection(key);
        final List<String> result = new ArrayList<>();
        // Reading stops at the first missing index: with keys 0, 1 and 3, only the first two
        // entries are returned.
        for (int i = 0; section.contains(String.valueOf(i)); i++) {
            result.add(section.getString(String.valueOf(i), ""));
        }
        return result;
    }

    public static void saveStringList(@NotNull String key, @NotNull Collection<?> values, @NotNull SettingsStore store) {
        final SettingsStore section = store.getSection(key);
        // The old keys are removed first so a shorter list leaves no stale entries; writing two
        // values over five would otherwise keep keys 2 to 4.
        for (String old : section.getKeys()) {
            section.remove(old);
        }
        int i = 0;
        for (Object value : values) {
            // Each value goes through String.valueOf, so a null element is stored as the string
            // "null".
            section.setString(String.valueOf(i++), String.valueOf(value));
        }
    }

    public static void saveList(@NotNull String key, @NotNull List<?> values, @NotNull SettingsStore store) {
        saveStringList(key, values, store);
    }

    public static void loadStringSet(@NotNull String key, @NotNull Set<String> target, @NotNull SettingsStore store) {
        target.addAll(getStringList(key, List.of(), store));
    }

    public static void loadList(@NotNull SettingsStore store, @NotNull String key, @NotNull List<Path> target) {
        // An entry that is not a valid path on this system is skipped rather than aborting the
        // whole load.
        for (String value : getStringList(key, List.of(), store)) {
            try {
                target.add(Paths.get(value));
            } catch (RuntimeException ignored) {
                // a path of another system
            }
        }
    }

    /**
     * @return the names of the entries of the section
     */
    @NotNull
    public static List<String> getChildNames(@NotNull SettingsStore section) {
        final List<String> result = new ArrayList<>(section.getKeys());
        // Natural string order puts "10" before "2".
        result.sort(null);
        return result;
    }

    /**
     * @return the keys of the options that are on
     */
    @NotNull
    public static List<String> readKeys(@NotNull OptionStore store) {
        final List<String> result = new ArrayList<>();
        for (String key : store.getKeys()) {
            if (store.getBoolean(key, false)) {
                result.add(key);
            }
        }
        result.sort(null);
        return result;
    }

    /**
     * Turns on exactly the options of the given keys.
     */
    public static void writeKeys(@NotNull List<String> keys, @NotNull OptionStore store) {
        for (String key : store.getKeys()) {
            // Unlisted keys are removed rather than set to false, so afterwards the store holds
            // only the listed keys, each set to true.
            if (!keys.contains(key)) {
                store.remove(key);
            }
        }
        for (String key : keys) {
            store.setBoolean(key, true);
        }
    }
}
