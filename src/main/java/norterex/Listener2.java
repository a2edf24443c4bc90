package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told that its source has changed.
 */
@FunctionalInterface
public interface Listener2<T> {
    void notifyChanged(@NotNull T source);
}
