package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes what is known of the given repositories' hosting providers, e.g. their pull requests.
 */
public interface RemoteRefresher {
    void refreshNow(@NotNull Set repositories);
}
