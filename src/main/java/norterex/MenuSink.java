package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the commands that menus show by their action id.
 */
public interface MenuSink {
    @Nullable
    AbstractMenuAction findAction(@NotNull String actionId);
}
