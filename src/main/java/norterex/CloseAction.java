/*
 * Turns the close method of either a dialog or a view window into an IntConsumer. Triggering the
 * command then closes that target with its fixed result code.
 */
package norterex;

import java.util.function.IntConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Closes its dialog with the given code.
 */
public class CloseAction extends Command {
    @NotNull
    private final IntConsumer dialog;
    private final int code;

    public CloseAction(@NotNull AbstractDialog dialog, @NotNull String label, int code) {
        this(dialog::close, label, code);
    }

    public CloseAction(@NotNull ViewWindow window, @NotNull String label, int code) {
        this(window::close, label, code);
    }

    private CloseAction(@NotNull IntConsumer dialog, @NotNull String label, int code) {
        super(label);
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    protected void execute() {
        dialog.accept(code);
    }
}
