/*
 * Describes one Git configuration file that can be read, edited and written back, with static
 * factories for the system, global and repository levels and for an explicit file. The global and
 * repository levels and merge are built over a parent's underlying ConfigFile, which fileOf pulls
 * out of either a GitConfig or a ConfigFile. The default methods are aliases that forward to a
 * small core: reads to findValue, getAll, hasOption and similar, writes to setValue, setValues,
 * unsetValues and unset, reloading to load and writing to save. An edit runs as load or one of its
 * aliases, then the setters, then save or one of its aliases.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A Git configuration stored in a file that can be loaded, edited and saved.
public interface StoredConfig extends Config {
    /**
     * Takes no parent and forwards to ConfigFile.forSystem; the result may be null.
     */
    @Nullable
    static StoredConfig createSuper(@NotNull GitConfigLocations config) {
        return ConfigFile.forSystem(config);
    }

    /**
     * Passes the parent's underlying file, null when there is no parent, to ConfigFile.forGlobal;
     * this may return null too.
     */
    @Nullable
    static StoredConfig createSystem(@Nullable StoredConfig parent, @NotNull GitConfigLocations config) {
        return ConfigFile.forGlobal(fileOf(parent), config);
    }

    /**
     * Unlike the two factories above, this one is declared never to return null.
     */
    @NotNull
    static StoredConfig createUser(@Nullable StoredConfig parent, @NotNull GitConfigLocations config) {
        return ConfigFile.loadRepository(fileOf(parent), config);
    }

    @NotNull
    static StoredConfig merge(@Nullable StoredConfig parent, @NotNull Path file, @NotNull GitConfigLocations config) {
        // The last argument of ConfigFile.create stays null here and in open.
        return ConfigFile.create(file, config, fileOf(parent), null);
    }

    @NotNull
    static StoredConfig open(@NotNull Path file, @NotNull GitConfigLocations config) {
        // Equivalent to merge with a null parent.
        return ConfigFile.create(file, config, null, null);
    }

    @NotNull
    static StoredConfig load(@NotNull Path file, @NotNull GitConfigLocations config) throws ConfigFileException {
        final StoredConfig result = open(file, config);
        // A ConfigFileException from reading reaches the caller, and no config is returned.
        result.load();
        return result;
    }

    // a GitConfig stands for the file it wraps
    @Nullable
    private static ConfigFile fileOf(@Nullable StoredConfig config) {
        // Any other non-null config must be a ConfigFile, or the cast throws ClassCastException; a
        // null config yields null.
        return config instanceof GitConfig gitConfig ? gitConfig.getConfigFile() : (ConfigFile) config;
    }

    boolean hasKey(@NotNull String key);

    @NotNull
    SequencedSet getValuesFor(@NotNull String key);

    boolean hasValue(@NotNull String key, @Nullable String value);

    boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key);

    void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value);

    void setValue(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value);

    void unsetValues(@NotNull String section, @Nullable String subsection, @NotNull String key);

    void unset(@NotNull String section, @Nullable String subsection);

    void setValues(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List values);

    @NotNull
    Path getPath();

    void load() throws ConfigFileException;

    void save() throws ConfigFileException;

    boolean matches(@NotNull String section, @Nullable String subsection, @NotNull String key);

    // whether the key can be stored here: unset, or set by the file itself rather than by a file it includes
    boolean exists(@NotNull String section, @Nullable String subsection, @NotNull String key);

    boolean isSameState(@NotNull StoredConfig other);

    /**
     * Gives the same answer as isSameState in every case.
     */
    default boolean isSameAs(@NotNull StoredConfig other) {
        return isSameState(other);
    }

    /**
     * getFile, getLocation and getSource all return getPath.
     */
    @NotNull
    default Path getFile() {
        return getPath();
    }

    @NotNull
    default Path getLocation() {
        return getPath();
    }

    @NotNull
    default Path getSource() {
        return getPath();
    }

    // editing starts from the current state of the file
    default void startEdit() throws ConfigFileException {
        load();
    }

    /**
     * startEdit, beginUpdate and refresh each only call load.
     */
    default void beginUpdate() throws ConfigFileException {
        load();
    }

    default void refresh() throws ConfigFileException {
        load();
    }

    /**
     * apply and flush each only call save.
     */
    default void apply() throws ConfigFileException {
        save();
    }

    default void flush() throws ConfigFileException {
        save();
    }

    @NotNull
    default Config read(@Nullable ConfigScope scope) {
        // A null scope is handed to withScope unchanged.
        return withScope(scope);
    }

    @Nullable
    default String get(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        // get and getString give the same result, both from findValue.
        return findValue(section, subsection, key);
    }

    @Nullable
    default String getString(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return findValue(section, subsection, key);
    }

    @NotNull
    default List<String> getStringList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax) {
        // The list is unmodifiable, and List.of throws NullPointerException if getAll yields a
        // null element.
        return List.of(getAll(section, subsection, key, syntax));
    }

    default boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigFileException {
        return getBooleanOrDefault(section, subsection, key, defaultValue);
    }

    default boolean hasEntries(@NotNull String section, @Nullable String subsection) {
        // hasEntries and isSet are aliases of hasSubsection and hasOption.
        return hasSubsection(section, subsection);
    }

    default boolean isSet(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return hasOption(section, subsection, key);
    }

    /**
     * set and setString both store a single value through setValue.
     */
    default void set(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value) {
        setValue(section, subsection, key, value);
    }

    default void setString(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value) {
        setValue(section, subsection, key, value);
    }

    // without a value the key is removed
    default void setValue(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        unsetValues(section, subsection, key);
    }

    default void setValueOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value) {
        // Example: null or "" removes the key as unsetValues does, while "main" is stored through
        // setValue, so an empty string cannot be stored this way.
        if (value == null || value.isEmpty()) {
            unsetValues(section, subsection, key);
        } else {
            setValue(section, subsection, key, value);
        }
    }

    /**
     * setAll and setStringList both hand the whole list to setValues.
     */
    default void setAll(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values) {
        setValues(section, subsection, key, values);
    }

    default void setStringList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values) {
        setValues(section, subsection, key, values);
    }

    default void unset(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        // Removes one key, the same as the three-argument setValue.
        unsetValues(section, subsection, key);
    }

    default void removeSection(@NotNull String section, @Nullable String subsection) {
        // removeSection and removeSubsection both call unset with the same section and subsection,
        // so they behave identically.
        unset(section, subsection);
    }

    default void removeSubsection(@NotNull String section, @Nullable String subsection) {
        unset(section, subsection);
    }
}
