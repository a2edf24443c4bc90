package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Resources could not be loaded from the settings store.
 */
public class LoadException extends Exception {
    public LoadException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
