package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A toolbar command with a drop-down menu.
 */
public interface DropDownProvider {
    /** The menu to show, null when there is none now. */
    @Nullable
    Selectable getMenu();

    @Nullable
    String getDropDownText();
}
