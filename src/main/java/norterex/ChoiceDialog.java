/*
 * Extends ConfirmDialog with three buttons, Cancel plus two answers, whose ids FIRST and SECOND
 * become the close code. The destructive flag marks the first answer as dangerous and makes
 * Cancel, not the first answer, the preset button.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A question with two answers besides Cancel: the dialog closes with {@link #FIRST} or {@link #SECOND}.
 */
public class ChoiceDialog extends ConfirmDialog {
    /**
     * Used as button ids; ChoiceCallback compares the close code with these values.
     */
    public static final int FIRST = 8;
    public static final int SECOND = 4;

    @NotNull
    private final String firstLabel;
    @NotNull
    private final String secondLabel;
    private final boolean destructive;

    /** title: the title text; any other value leaves the title empty. */
    public ChoiceDialog(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details,
                        @NotNull String firstLabel, @NotNull String secondLabel, boolean destructive, @NotNull UiContext uiContext) {
        super(key, title instanceof String text ? text : "", message, details, firstLabel, !destructive, uiContext);
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.destructive = destructive;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        // Added in this order: Cancel, then the second answer, then the first.
        final Button cancel = addButton(Translations.cancelLabel(), CANCEL, ButtonType.CANCEL, bar, args);
        final Button second = addButton(secondLabel, SECOND, ButtonType.AFFIRMATION, bar, args);
        final Button first = addButton(firstLabel, FIRST, destructive ? ButtonType.AFFIRMATION_DANGEROUS : ButtonType.AFFIRMATION, bar, args);
        // For a destructive choice Cancel becomes the preset button, so the dangerous first answer
        // is never the one preset.
        setOkButton(destructive ? cancel : first);
        return destructive ? cancel : first;
    }
}
