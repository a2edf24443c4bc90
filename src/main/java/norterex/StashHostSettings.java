package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a Stash server is and as whom to sign in to it.
 */
public interface StashHostSettings {
    @Nullable
    Location getLocation();

    @Nullable
    String getUser();
}
