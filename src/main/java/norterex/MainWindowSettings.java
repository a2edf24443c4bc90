/*
 * Gives access to the main window's header and view-mode settings and to the visibility of the
 * discover button.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the main window.
 */
public interface MainWindowSettings {
    @NotNull
    ViewOptionGroups getShowHeaderSetting();

    @NotNull
    BooleanSupplier getViewModeSetting();

    boolean isShowDiscoverButton();

    void setShowDiscoverButton(boolean show);
}
