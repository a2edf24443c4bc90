package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Lets the menu's provider be picked when the menu is requested, or none at all.
 */
@FunctionalInterface
public interface PopupProviderSource {
    /** The provider of the menu to show now, null when there is nothing to offer. */
    @Nullable
    PopupMenuProvider createPopupProvider();
}
