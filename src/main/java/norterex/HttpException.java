package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to a hosting server answered with an error; the code names the kind of problem.
 */
public class HttpException extends RuntimeException {
    @NotNull
    private final String errorCode;

    public HttpException(@Nullable String message, @NotNull String errorCode, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @NotNull
    public String getErrorCode() {
        return errorCode;
    }
}
