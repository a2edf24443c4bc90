/*
 * Holds one process-wide hint, replaceable or cleared with null; volatile so other threads see the
 * newest value.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class UserHints {
    private static volatile String forgotPasswordHint;

    private UserHints() {
    }

    public static void setForgotPasswordHint(@Nullable final String hint) {
        forgotPasswordHint = hint;
    }
}
