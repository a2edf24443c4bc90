/*
 * A callback that adds the items of a pop-up menu to the given builder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface PopupMenuProvider {
    void fillMenu(@NotNull MenuBuilder menu);
}
