package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    /** The innermost cause of the exception, the exception itself if it has none. */
    @NotNull
    public static Throwable unwrap(@NotNull Throwable throwable) {
        Throwable result = throwable;
        while (result.getCause() != null && result.getCause() != result) {
            result = result.getCause();
        }
        return result;
    }
}
