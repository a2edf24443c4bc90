/*
 * Tracks live dialogs in a static map keyed by the key's id. Entries are added once the shell
 * exists and removed on dispose, and open consults the map before creating anything.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps at most one open dialog per key; opening it again brings the existing one to the front.
 */
public final class WorktreeDialog extends ManagedWindow {

    public static void open(
            DialogKey key,
            List workdirs,
            @Nullable Shell parent,
            DialogCallback callback) {
        // The map is an unsynchronized HashMap, so open asserts it is on the UI thread.
        UiThread.assertUiThread();
        WorktreeDialog existing = (WorktreeDialog) openDialogs.get(key.id);
        if (existing != null) {
            existing.bringToFront();
            return;
        }

        WorktreeDialog dlg = new WorktreeDialog(key, workdirs, callback);
        if (parent != null)
            dlg.setParent(parent);
        dlg.show();
    }

    private WorktreeDialog(
            DialogKey key,
            List workdirs,
            DialogCallback callback) {
        super(key, workdirs, callback);
    }

    @Override
    protected void onShellCreated(@NotNull Shell parent) {
        super.onShellCreated(parent);
        // Registering only after the shell exists, and removing on dispose, keeps the map limited
        // to dialogs with a live shell.
        openDialogs.put(this.dialogKey.id, this);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        openDialogs.remove(this.dialogKey.id);
    }

    private static final Map openDialogs = new HashMap();
}
