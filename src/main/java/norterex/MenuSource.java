/*
 * Supplies a PopupMenuProvider for a pop-up menu; the result is never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MenuSource {
    @NotNull
    PopupMenuProvider createMenu();
}
