package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The tree of values of one settings file, with the format it is written in.
 */
public final class SettingsDocument {
    @NotNull
    final Map<String, Object> values;
    @NotNull
    private SettingsBackendFactory backendFactory = SettingsBackendFactory.DEFAULT;
    private volatile boolean modified;

    public SettingsDocument() {
        this(new LinkedHashMap<>());
    }

    SettingsDocument(@NotNull Map<String, Object> values) {
        this.values = values;
    }

    public void setBackendFactory(@NotNull SettingsBackendFactory backendFactory) {
        this.backendFactory = backendFactory;
    }

    @NotNull
    SettingsBackendFactory getBackendFactory() {
        return backendFactory;
    }

    /** Returns the top-level section of that name, created when missing. */
    @NotNull
    public SettingsStore section(@NotNull String name) {
        return new SettingsStore(values, () -> modified = true).getSection(name);
    }

    boolean isModified() {
        return modified;
    }

    void setModified(boolean modified) {
        this.modified = modified;
    }
}
