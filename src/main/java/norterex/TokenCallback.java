/*
 * Receives a generated token together with its account list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TokenCallback {
    void onTokenGenerated(@NotNull String token, @NotNull List apis);
}
