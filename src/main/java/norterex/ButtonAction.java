package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog button that hands its code to the dialog when pressed.
 */
public class ButtonAction extends Command {
    @NotNull
    private final AbstractDialog dialog;
    private final int code;

    public ButtonAction(@NotNull AbstractDialog dialog, @NotNull String label, int code) {
        super(label);
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    protected void execute() {
        dialog.onButtonPressed(code);
    }
}
