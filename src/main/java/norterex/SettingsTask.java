package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A change of the settings that is run later, e.g. on the thread that owns the settings.
 */
public interface SettingsTask {
    @Nullable
    Object run();
}
