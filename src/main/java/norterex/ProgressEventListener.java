/*
 * Callback that receives each ProgressEvent passed to onEvent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ProgressEventListener {
    void onEvent(@NotNull ProgressEvent event);
}
