package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's choices that dialogs and views remember (e.g. the last options of a dialog), kept in the
 * application settings.
 */
public final class Preferences implements CloneCache, JobRunner {

    @NotNull
    private final SettingsStore store;
    @Nullable
    private final AppSettings settings;

    public Preferences(@NotNull AppSettings settings, @NotNull HostingProviders hostingProviders) {
        this(settings.store, settings);
    }

    /** Preferences kept in the given store only. */
    @NotNull
    public static Preferences of(@NotNull SettingsStore store) {
        return new Preferences(store, null);
    }

    private Preferences(@NotNull SettingsStore store, @Nullable AppSettings settings) {
        this.store = store;
        this.settings = settings;
    }

    /** The Git executable the user has chosen. */
    @NotNull
    public GitSettings getGitSettings() {
        return Assertions.notNull(settings).getGitSettingsValue();
    }

    /** How windows open: their default type and whether the last repositories open again. */
    @NotNull
    public ProjectSettings getWorkspaceSettings() {
        return Assertions.notNull(settings).getProjectSettingsValue();
    }

    /**
     * The preferences of the log window.
     */
    @NotNull
    public Preferences getLogPreferences() {
        return new Preferences(store.getSection("log"), settings);
    }

    /** The general preferences, which hold those of the editor and the log. */
    @NotNull
    public Preferences getGeneral() {
        return getSection("general");
    }

    @NotNull
    public Preferences getEditorPreferences() {
        return getSection("editor");
    }

    @NotNull
    public Preferences getDiffPreferences() {
        return getSection("diff");
    }

    @NotNull
    public Preferences getBranchPreferences() {
        return getSection("branches");
    }

    /** The options of a view, e.g. those of the editor or of the diff. */
    @NotNull
    public Preferences getOptions() {
        return getSection("options");
    }

    /** When the log watches its repositories for changes. */
    /** The options the commit dialogs start with. */
    @NotNull
    public Preferences getCommitOptions() {
        return getSection("commit");
    }

    @NotNull
    public Preferences getWatchOptions() {
        return getSection("watch");
    }

    /** How the log shows its commits. */
    @NotNull
    public Preferences getDisplayOptions() {
        return getSection("display");
    }

    /** The tool bar layouts of the log window. */
    @NotNull
    public ToolbarPreferences getToolbarPreferences() {
        return new ToolbarPreferences(getSection("toolbar"));
    }

    @NotNull
    public SettingsStore getStore() {
        return store;
    }

    /** The preferences kept under the name, e.g. those of one window or panel. */
    @NotNull
    public Preferences getSection(@NotNull String name) {
        return new Preferences(store.getSection(name), settings);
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

    /** Which pull requests the hosting providers load. */
    @NotNull
    public FilterSettings getHostingPreferences() {
        return new FilterSettings(this);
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

    /** Whether to warn that passwords are stored in plain text; null if the user has not decided yet. */
    @Nullable
    public Boolean getPlainTextWarning() {
        return getBoolean("plainTextWarning");
    }

    public void setPlainTextWarning(boolean warning) {
        setBoolean("plainTextWarning", warning);
    }

    public boolean isAskForMasterPasswordAtStartup() {
        return getBoolean("askForMasterPasswordAtStartup", false);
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
