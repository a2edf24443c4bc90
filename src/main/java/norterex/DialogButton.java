package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A button of a dialog that closes it with its code.
 */
public class DialogButton extends ButtonAction {
    public DialogButton(@NotNull AbstractDialog dialog, @NotNull String label, int code) {
        super(dialog, label, code);
    }
}
