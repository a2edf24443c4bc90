package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A settings file: read when created, written by {@link #save()} when something has changed.
 */
public abstract class SettingsBase {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.settings");

    private final Path file;
    private final SettingsBackendFactory backendFactory;
    private final Map<String, Object> values;
    private volatile boolean modified;

    protected final SettingsStore store;

    /**
     * @param legacyFileName the file of older versions beside it, whose existence is reported as imported
     * @param imported       receives the files the settings were taken from besides the own one
     */
    protected SettingsBase(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @Nullable String legacyFileName, @NotNull Set imported) {
        this.file = file;
        this.backendFactory = backendFactory;
        this.values = read(file, backendFactory);
        this.store = new SettingsStore(values, () -> modified = true);
        if (legacyFileName != null && !Files.exists(file)) {
            final Path legacyFile = file.resolveSibling(legacyFileName);
            if (Files.isRegularFile(legacyFile)) {
                LOG.info("Settings of an older version found at " + legacyFile + ", starting with defaults");
                imported.add(legacyFile);
            }
        }
    }

    @NotNull
    public final Path getFile() {
        return file;
    }

    /** A string setting under the key of the store, empty until it is set. */
    @NotNull
    protected static StringSetting createSetting(@NotNull SettingsStore store, @NotNull String key) {
        return new StringSetting(key, "", store);
    }

    @NotNull
    public final SettingsStore getStore() {
        return store;
    }

    public final boolean isModified() {
        return modified;
    }

    /** Marks the settings as changed (or not), so that {@link #save()} writes them (or skips them). */
    public final void setDirty(boolean dirty) {
        modified = dirty;
    }

    /**
     * Writes the settings if they have changed since they were read or written.
     */
    public void save() {
        if (modified) {
            write();
        }
    }

    /**
     * Writes the current settings (the defaults for whatever is not set) unless the file exists and is to be kept.
     */
    public void writeDefaults(boolean replace) {
        if (replace || !Files.exists(file)) {
            write();
        }
    }

    private void write() {
        try {
            synchronized (values) {
                modified = false;
                backendFactory.write(file, values);
            }
        } catch (IOException e) {
            modified = true;
            LOG.error("Failed to write " + file, e);
        }
    }

    @NotNull
    private static Map<String, Object> read(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory) {
        if (!Files.isRegularFile(file)) {
            return new LinkedHashMap<>();
        }
        try {
            return backendFactory.read(file);
        } catch (IOException e) {
            LOG.error("Failed to read " + file + ", starting with defaults", e);
            return new LinkedHashMap<>();
        }
    }
}
