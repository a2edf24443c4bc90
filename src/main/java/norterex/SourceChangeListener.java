package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told that its source has changed.
 */
@FunctionalInterface
public interface SourceChangeListener<T> {
    /**
     * Called with the object whose content changed.
     */
    void notifyChanged(@NotNull T source);
}
