package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog panel with a title, a description and a help topic; OK applies the selection made in it.
 */
public abstract class PanelDialog extends AbstractDialog {
    @Nullable
    private final String helpId;
    @Nullable
    private final CellLayout icon;

    protected PanelDialog(int style, @NotNull String title, @Nullable String description, @Nullable String helpId, @Nullable CellLayout icon, @NotNull UiContext uiContext) {
        super(style, helpId != null ? helpId : title, title, description, uiContext);
        this.helpId = helpId;
        this.icon = icon;
    }

    @Nullable
    public String getHelpId() {
        return helpId;
    }

    @Nullable
    public CellLayout getIcon() {
        return icon;
    }

    @Override
    protected void onOk() {
        applySelection();
    }

    /** Takes over what was selected in the panel and closes it. */
    protected void applySelection() {
        super.onOk();
    }
}
