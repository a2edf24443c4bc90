package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a window by the ids that tool bars and key bindings name them by.
 */
public interface KeyMapping {
    @NotNull
    Collection<String> getLocations();

    @Nullable
    Command getCommand(@NotNull String location);
}
