package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Closes its dialog with the given code.
 */
public class CloseAction extends Command {
    @NotNull
    private final AbstractDialog dialog;
    private final int code;

    public CloseAction(@NotNull AbstractDialog dialog, @NotNull String label, int code) {
        super(label);
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    protected void execute() {
        dialog.close(code);
    }
}
