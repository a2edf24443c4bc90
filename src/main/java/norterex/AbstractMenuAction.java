package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A menu or button action whose work is to confirm what it stands for; {@link #refresh()} updates its enabled state.
 */
public abstract class AbstractMenuAction extends Command {
    protected AbstractMenuAction() {
    }

    protected AbstractMenuAction(@Nullable String title) {
        super(title);
    }

    public void refresh() {
        updateEnabled();
    }

    @Override
    protected void openUrl() {
        onConfirm();
    }

    protected void onConfirm() {
    }
}
