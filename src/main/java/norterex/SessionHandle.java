/*
 * Opaque handle from LlmSession.open that is passed back to write and close; it only exposes a
 * label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface SessionHandle {
    @NotNull String getLabel();
}
