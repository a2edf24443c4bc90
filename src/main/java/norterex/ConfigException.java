/*
 * A configuration failure as its own GitException subtype; each constructor passes its message,
 * details and cause unchanged to GitException, so handlers of GitException also catch it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigException extends GitException {
    public ConfigException(@Nullable String message) {
        super(message);
    }

    public ConfigException(@NotNull Throwable cause) {
        super(cause);
    }

    public ConfigException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public ConfigException(@Nullable String message, @Nullable String details, @Nullable Throwable cause) {
        super(message, details, cause);
    }
}
