package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether to do an operation with or without an extra step: closes with {@link #CONFIRM} for the confirm
 * button, {@link #ALTERNATIVE} for the alternative one and {@link #CANCEL} otherwise.
 */
public final class ForwardMergeDialog extends ConfirmDialog {
    public static final int ALTERNATIVE = 3;

    @NotNull
    private final String alternativeLabel;
    private boolean confirmIsDefault;

    public ForwardMergeDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                              @NotNull String confirmLabel, @NotNull String alternativeLabel, boolean confirmIsDefault,
                              @NotNull UiContext uiContext) {
        super(key, title, message, details, confirmLabel, confirmIsDefault, uiContext);
        this.alternativeLabel = alternativeLabel;
        this.confirmIsDefault = confirmIsDefault;
    }

    /** Whether the confirm button (true) or the alternative one is the default. */
    public void setDefaultChoice(boolean confirm) {
        this.confirmIsDefault = confirm;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        addButton(Translations.cancelLabel(), CANCEL, ButtonType.CANCEL, bar, args);
        final Button alternative = addButton(alternativeLabel, ALTERNATIVE, ButtonType.OTHER, bar, args);
        final Button confirm = addCommandButton(getConfirmButton(), ButtonType.AFFIRMATION, bar, args);
        final Button defaultButton = confirmIsDefault ? confirm : alternative;
        setOkButton(defaultButton);
        return defaultButton;
    }
}
