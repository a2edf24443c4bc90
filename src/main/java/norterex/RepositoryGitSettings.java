package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git settings of a repository that NorteRex reads and edits, kept in the repository's config file; keys are
 * written as {@code section.name} or {@code section.subsection.name}.
 */
public final class RepositoryGitSettings {
    @NotNull
    private final StoredConfig config;

    @NotNull
    public static RepositoryGitSettings load(@NotNull PooledRepository handle) throws GitException {
        return of(handle.getRepository());
    }

    @NotNull
    public static RepositoryGitSettings of(@NotNull Repository2 repository) throws GitException {
        return new RepositoryGitSettings(repository.getConfig());
    }

    @NotNull
    public static RepositoryGitSettings of(@NotNull StoredConfig config) {
        return new RepositoryGitSettings(config);
    }

    private RepositoryGitSettings(@NotNull StoredConfig config) {
        this.config = config;
    }

    @NotNull
    public StoredConfig getConfig() {
        return config;
    }

    @NotNull
    public StoredConfig getTagGroupingConfig() {
        return config;
    }

    @Nullable
    public String getString(@NotNull ConfigKey key) {
        final String[] parts = split(key);
        return config.findValue(parts[0], parts[1], parts[2]);
    }

    public boolean getBoolean(@NotNull ConfigKey key) {
        // A missing or unparsable value counts as false.
        final Boolean value = Config.parseBoolean(getString(key));
        return value != null && value;
    }

    public boolean getValue(@NotNull ConfigKey key) {
        return getBoolean(key);
    }

    public boolean isEnabled(@NotNull ConfigKey key) {
        return getBoolean(key);
    }

    public boolean hasFlag(@NotNull ConfigKey key) {
        return getBoolean(key);
    }

    /** Whether fetches get all tags of the remotes. */
    public boolean isFetchAllTags() {
        return getBoolean(ConfigKey.FOLLOW_TAGS);
    }

    /** The value the key has without the setting of the repository, from the user's or the system's config. */
    @Nullable
    public String getDefaultValue(@NotNull ConfigKey key) {
        final String[] parts = split(key);
        // Without a parent config there is no default, and null is returned.
        final Config parent = config.getParent();
        return parent != null ? parent.findValue(parts[0], parts[1], parts[2]) : null;
    }

    /** Whether the repository's own config decides the key, rather than a file it includes. */
    public boolean isWritable(@NotNull ConfigKey key) {
        final String[] parts = split(key);
        final ConfigEntry entry = config instanceof ConfigBase base ? base.findEntry(parts[0], parts[1], parts[2]) : null;
        final ConfigSource source = entry != null ? entry.getSource() : null;
        // a value of the user's or the system's config is overridden in the repository's file, not included
        return source == null || source.describe().equals(String.valueOf(config.getFilePath()))
                || config.getParent() instanceof ConfigBase parent && parent.findEntry(parts[0], parts[1], parts[2]) == entry;
    }

    public void setString(@NotNull ConfigKey key, @Nullable String value) {
        final String[] parts = split(key);
        // Null removes all values of the key rather than writing an empty one.
        if (value == null) {
            config.unsetValues(parts[0], parts[1], parts[2]);
        } else {
            config.setValue(parts[0], parts[1], parts[2], value);
        }
    }

    public void setBoolean(@NotNull ConfigKey key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public void setValue(@NotNull ConfigKey key, boolean value) {
        setBoolean(key, value);
    }

    public void setEnabled(@NotNull ConfigKey key, boolean value) {
        setBoolean(key, value);
    }

    /**
     * Setters change only the in-memory config; nothing reaches the file until this is called.
     */
    public void save() throws ConfigFileException {
        config.save();
    }

    // section, subsection (or null) and name of the key
    @NotNull
    private static String[] split(@NotNull ConfigKey key) {
        final String value = key.getValue();
        final int first = value.indexOf('.');
        final int last = value.lastIndexOf('.');
        // With one dot there is no subsection, so "core.autocrlf" gives core, null, autocrlf. With
        // more, everything between the first and last dot is the subsection, so
        // "branch.a.b.remote" gives branch, a.b, remote.
        return first == last
                ? new String[] {value.substring(0, first), null, value.substring(last + 1)}
                : new String[] {value.substring(0, first), value.substring(first + 1, last), value.substring(last + 1)};
    }
}
