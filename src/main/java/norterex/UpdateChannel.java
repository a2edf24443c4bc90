package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A channel of news the update check can be subscribed to.
 */
public interface UpdateChannel {
    @NotNull
    String getId();
}
