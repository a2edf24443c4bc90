package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The services that the dialogs of a working-tree window get.
 */
public final class DialogFactory implements DialogServices {
    private final CommandEnvironment environment;
    private final AppContext appContext;
    private final OpenDialogs dialogs = new OpenDialogs();

    public DialogFactory(@NotNull CommandEnvironment environment, @NotNull AppContext appContext) {
        this.environment = environment;
        this.appContext = appContext;
    }

    @NotNull
    @Override
    public CommandEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    /** The dialogs of the window that are open now. */
    @NotNull
    public OpenDialogs getDialogs() {
        return dialogs;
    }

    public static final class OpenDialogs {
        private final List<AbstractDialog> dialogs = new ArrayList<>();

        public void add(@NotNull AbstractDialog dialog) {
            dialogs.add(dialog);
        }

        public void remove(@NotNull AbstractDialog dialog) {
            dialogs.remove(dialog);
        }

        /** Closes the open dialogs as cancelled, for example when their window closes. */
        public void closeAll() {
            for (AbstractDialog dialog : new ArrayList<>(dialogs)) {
                dialog.close(AbstractDialog.CANCEL);
            }
            dialogs.clear();
        }
    }
}
