package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A settings store whose changes can be made as one task while it is locked.
 */
public interface WritableSettingsStore {
    @Nullable
    Object write(@NotNull SettingsTask task);
}
