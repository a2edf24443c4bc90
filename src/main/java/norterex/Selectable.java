package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool bar item or action that offers a drop-down menu of choices.
 */
public interface Selectable {
    void fillMenu(@NotNull MenuBuilder menu);
}
