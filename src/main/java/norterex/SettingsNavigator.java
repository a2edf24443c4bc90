package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes changed settings to their file, e.g. after a view changed one of its options.
 */
public interface SettingsNavigator {
    void save(@NotNull String fileName);
}
