/*
 * A checked exception that carries a short message plus optional longer details, such as
 * instructions for the user, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpgradeException extends Exception {
    @Nullable
    private final String details;

    public UpgradeException(@NotNull final String message, @Nullable final String details) {
        super(message);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
