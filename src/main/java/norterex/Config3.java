package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A Git configuration stored in a file that can be loaded, edited and saved.
public interface Config3 extends Config {
    @Nullable
    static Config3 createSuper(@NotNull Config2 config) {
        return ConfigFile.forSystem(config);
    }

    @Nullable
    static Config3 createSystem(@Nullable Config3 parent, @NotNull Config2 config) {
        return ConfigFile.forGlobal(fileOf(parent), config);
    }

    @NotNull
    static Config3 createUser(@Nullable Config3 parent, @NotNull Config2 config) {
        return ConfigFile.loadRepository(fileOf(parent), config);
    }

    @NotNull
    static Config3 merge(@Nullable Config3 parent, @NotNull Path file, @NotNull Config2 config) {
        return ConfigFile.create(file, config, fileOf(parent), null);
    }

    @NotNull
    static Config3 open(@NotNull Path file, @NotNull Config2 config) {
        return ConfigFile.create(file, config, null, null);
    }

    @NotNull
    static Config3 load(@NotNull Path file, @NotNull Config2 config) throws ConfigException2 {
        final Config3 result = open(file, config);
        result.load();
        return result;
    }

    // a GitConfig stands for the file it wraps
    @Nullable
    private static ConfigFile fileOf(@Nullable Config3 config) {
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

    void load() throws ConfigException2;

    void save() throws ConfigException2;

    boolean matches(@NotNull String section, @Nullable String subsection, @NotNull String key);

    // whether the key can be stored here: unset, or set by the file itself rather than by a file it includes
    boolean exists(@NotNull String section, @Nullable String subsection, @NotNull String key);

    boolean isSameState(@NotNull Config3 other);

    default boolean isSameAs(@NotNull Config3 other) {
        return isSameState(other);
    }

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
    default void startEdit() throws ConfigException2 {
        load();
    }

    default void beginUpdate() throws ConfigException2 {
        load();
    }

    default void refresh() throws ConfigException2 {
        load();
    }

    default void apply() throws ConfigException2 {
        save();
    }

    default void flush() throws ConfigException2 {
        save();
    }

    @NotNull
    default Config read(@Nullable ConfigScope scope) {
        return withScope(scope);
    }

    @Nullable
    default String get(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return findValue(section, subsection, key);
    }

    @Nullable
    default String getString(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return findValue(section, subsection, key);
    }

    @NotNull
    default List<String> getStringList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax) {
        return List.of(getAll(section, subsection, key, syntax));
    }

    default boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigException2 {
        return getBooleanOrDefault(section, subsection, key, defaultValue);
    }

    default boolean hasEntries(@NotNull String section, @Nullable String subsection) {
        return hasSubsection(section, subsection);
    }

    default boolean isSet(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return hasOption(section, subsection, key);
    }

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
        if (value == null || value.isEmpty()) {
            unsetValues(section, subsection, key);
        } else {
            setValue(section, subsection, key, value);
        }
    }

    default void setAll(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values) {
        setValues(section, subsection, key, values);
    }

    default void setStringList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values) {
        setValues(section, subsection, key, values);
    }

    default void unset(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        unsetValues(section, subsection, key);
    }

    default void removeSection(@NotNull String section, @Nullable String subsection) {
        unset(section, subsection);
    }

    default void removeSubsection(@NotNull String section, @Nullable String subsection) {
        unset(section, subsection);
    }
}
