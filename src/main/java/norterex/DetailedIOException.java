package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A failed request, with a hint for the user how to solve it and an id of the kind of problem.
 */
public class DetailedIOException extends IOException {
    @NotNull
    private final String id;

    public DetailedIOException(@Nullable String message, @NotNull String hint, @Nullable Throwable cause, @NotNull String id) {
        super((message != null ? message + "\n\n" : "") + hint, cause);
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }
}
