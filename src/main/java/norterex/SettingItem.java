package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a settings menu or tool bar, optionally with a check mark.
 */
public abstract class SettingItem {
    @NotNull
    private final SettingHost host;
    private boolean checkable;
    private boolean selected;
    private boolean enabled = true;

    protected SettingItem(@NotNull SettingHost host) {
        this.host = host;
    }

    protected abstract boolean isApplicable();

    /** Reads the state into the item; returns whether it is enabled. */
    protected abstract boolean update(@NotNull SettingHost host);

    protected abstract void toggle(@NotNull SettingHost host);

    protected final void init() {
        enabled = isApplicable() && update(host);
    }

    /** Performs the item, as a click on it does. */
    public final void activate() {
        if (enabled) {
            toggle(host);
            init();
        }
    }

    public final boolean isCheckable() {
        return checkable;
    }

    protected final void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public final boolean isSelected() {
        return selected;
    }

    protected final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
