package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A popup menu to show: who fills it, whether disabled entries are left out and whether its first entry is the default.
 */
record PopupRequest(@NotNull PopupMenuProvider provider, boolean hideDisabled, boolean defaultFirst) {
}
