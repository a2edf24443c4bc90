package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool bar item or action that offers a drop-down menu of choices.
 */
public interface Selectable {
    void fillMenu(@NotNull MenuBuilder menu);

    /** Whether the menu can be opened now. */
    default boolean isSelectable() {
        return true;
    }

    /** Whether pressing the item itself opens the menu. */
    default boolean isPrimary() {
        return false;
    }

    /** Is given what to run when the choices changed; items whose choices never change ignore it. */
    default void setOnChange(@NotNull Runnable onChange) {
    }

    default void setRefreshCallback(@NotNull Runnable refreshCallback) {
        setOnChange(refreshCallback);
    }
}
