/*
 * Each logger holds just its name and looks up LoggerFactory's current provider on every call, so
 * replacing the provider also redirects loggers made earlier. All level methods and aliases end in
 * log, which writes only when the provider enables the name at that level.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named logger; the messages go to the provider that {@link LoggerFactory} currently uses.
 */
public final class Logger {

    /**
     * Declaration order is severity order and providers compare by it, so with a minimum of INFO,
     * WARN passes and DEBUG does not.
     */
    public enum Level {
        TRACE, DEBUG, INFO, WARN, ERROR
    }

    private final String name;

    Logger(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isEnabled(@NotNull Level level) {
        return LoggerFactory.getProvider().isEnabled(name, level);
    }

    /**
     * Checks TRACE, the lowest level, not any level in general.
     */
    public boolean isEnabled() {
        return isTraceEnabled();
    }

    public boolean isTraceEnabled() {
        return isEnabled(Level.TRACE);
    }

    public boolean isDebugEnabled() {
        return isEnabled(Level.DEBUG);
    }

    public boolean isInfoEnabled() {
        return isEnabled(Level.INFO);
    }

    public void log(@NotNull Level level, @Nullable String message, @Nullable Throwable t) {
        // The provider is fetched once, so the check and the write go to the same provider even if
        // another is set meanwhile.
        final LoggerFactory.Provider provider = LoggerFactory.getProvider();
        if (provider.isEnabled(name, level)) {
            provider.log(name, level, message, t);
        }
    }

    public void trace(@Nullable String message) {
        log(Level.TRACE, message, null);
    }

    public void trace(@Nullable String message, @Nullable Throwable t) {
        log(Level.TRACE, message, t);
    }

    public void debug(@Nullable String message) {
        log(Level.DEBUG, message, null);
    }

    public void debug(@Nullable String message, @Nullable Throwable t) {
        log(Level.DEBUG, message, t);
    }

    public void debug(@NotNull Throwable t) {
        // The text is the throwable's message, which may be null.
        log(Level.DEBUG, t.getMessage(), t);
    }

    public void debug(@NotNull Supplier<String> message) {
        // The supplier is called only when debug is enabled, so costly messages are never built
        // otherwise.
        if (isDebugEnabled()) {
            log(Level.DEBUG, message.get(), null);
        }
    }

    public void debugLazy(@NotNull Supplier<String> message) {
        debug(message);
    }

    public void info(@Nullable String message) {
        log(Level.INFO, message, null);
    }

    /**
     * Writes at INFO level.
     */
    public void write(@Nullable String message) {
        info(message);
    }

    public void warn(@Nullable String message) {
        log(Level.WARN, message, null);
    }

    public void warn(@Nullable String message, @Nullable Throwable t) {
        log(Level.WARN, message, t);
    }

    public void error(@Nullable String message) {
        log(Level.ERROR, message, null);
    }

    public void error(@Nullable String message, @Nullable Throwable t) {
        log(Level.ERROR, message, t);
    }

    public void error(@NotNull Throwable t) {
        log(Level.ERROR, t.getMessage(), t);
    }

    public void errorMessage(@Nullable String message) {
        error(message);
    }

    public void e(@Nullable String message, @Nullable Throwable t) {
        error(message, t);
    }

    @Override
    public String toString() {
        return name;
    }
}
