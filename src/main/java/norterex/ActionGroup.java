package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * An area of a window that shows notices; a filter hides those that do not concern it.
 */
public interface ActionGroup {
    void setFilter(@NotNull Predicate<ActionItem> filter);

    void dispose();
}
