package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A command as menu item: how it shows and the submenu it opens, if any.
 */
public interface MenuItemAction {
    boolean isCheckable();

    boolean isHidden();

    @Nullable
    Selectable getSubmenu();

    /** A short state shown beside the item, e.g. of an error. */
    @Nullable
    String getStatusText();
}
