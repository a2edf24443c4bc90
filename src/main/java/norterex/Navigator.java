package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selects commits (and files of them) in the log.
 */
public interface Navigator {
    void navigate(@NotNull NavigationRequest request);
}
