package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting server could not be reached or refused the account.
 */
public class RemoteException extends IOException {
    /**
     * As an IOException, this is also caught by IOException handlers.
     */
    public RemoteException(@NotNull String message) {
        super(message);
    }

    public RemoteException(@NotNull String message, Throwable cause) {
        super(message, cause);
    }
}
