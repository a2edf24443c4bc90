package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Runs dialogs on the user-interface thread and waits for them; subclasses show a dialog and handle the option chosen.
 */
public abstract class UiRunner {
    private int option = -1;

    protected abstract void openDialog();

    public abstract void handleOption(int option);

    /** Opens the dialog on the user-interface thread and waits for it; returns the option chosen, -1 if none. */
    public Object showDialog() {
        UiThread.syncExec(this::openDialog);
        return option;
    }

    protected void finish(int option) {
        this.option = option;
    }

    /** Creates the value on the user-interface thread and waits for it. */
    @SuppressWarnings("unchecked")
    public static <T> T call(@NotNull Supplier<T> supplier) {
        final Object[] result = new Object[1];
        UiThread.syncExec(() -> result[0] = supplier.get());
        return (T) result[0];
    }

    public static <T> T callOnUi(@NotNull Supplier<T> supplier) {
        return call(supplier);
    }

    /** Opens the dialog on the user-interface thread; true if the user confirmed it. */
    public static boolean showDialog(@NotNull Supplier<? extends AbstractDialog> factory) {
        final int[] result = {AbstractDialog.CANCEL};
        UiThread.syncExec(() -> result[0] = factory.get().open());
        return result[0] == AbstractDialog.OK;
    }

    public static boolean confirm(@NotNull Supplier<? extends AbstractDialog> factory) {
        return showDialog(factory);
    }

    public static boolean ask(@NotNull Supplier<? extends AbstractDialog> factory) {
        return showDialog(factory);
    }

    public static boolean invokeAndWait(@NotNull Supplier<? extends AbstractDialog> factory) {
        return showDialog(factory);
    }
}
