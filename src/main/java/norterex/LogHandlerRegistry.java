/*
 * Keeps one class-wide handler for silently logged errors, starting at LogHandlers.NONE; the field
 * is volatile, so a handler set on one thread is seen by readers on others.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the handler that receives errors which are logged silently.
 */
public final class LogHandlerRegistry {
    @NotNull
    private static volatile Consumer<Throwable> handler = LogHandlers.NONE;

    private LogHandlerRegistry() {
    }

    public static void setHandler(@NotNull Consumer<Throwable> handler) {
        LogHandlerRegistry.handler = handler;
    }

    @NotNull
    public static Consumer<Throwable> getHandler() {
        return handler;
    }
}
