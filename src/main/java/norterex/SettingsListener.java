package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told which settings keys have changed.
 */
public interface SettingsListener {
    void event(@NotNull Set keys);
}
