/*
 * Keeps one process-wide handler for unhandled exceptions in a volatile field, so a handler set on
 * one thread is seen by the others; while none is set, handle prints the stack trace.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the handler for otherwise unhandled exceptions.
 */
public final class ExceptionHandlers {
    @Nullable
    private static volatile Consumer<Throwable> handler;

    private ExceptionHandlers() {
    }

    public static void setHandler(@Nullable Consumer<Throwable> handler) {
        ExceptionHandlers.handler = handler;
    }

    public static void handle(@NotNull Throwable t) {
        // Reads the field once so a concurrent setHandler(null) can't slip in between the check
        // and the call.
        final Consumer<Throwable> h = handler;
        if (h != null) {
            h.accept(t);
        } else {
            t.printStackTrace();
        }
    }
}
