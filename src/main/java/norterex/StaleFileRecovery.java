/*
 * Notification action that explains a leftover lock file, offers a Delete link and disables itself
 * once the file is gone.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class StaleFileRecovery extends ActionItem {

    final Path lockFile;

    StaleFileRecovery(MainFrameController owner, String name, String title, String detail, String tooltip, NotificationLevel level, ActionGroup group, boolean visible, NotificationManager manager, Path lockFile) {
        super(name, title, detail, tooltip, level, group, visible, manager);
        this.lockFile = lockFile;
    }

    @Override
    public void render(@NotNull TextBuilder sb, @NotNull NoticeActions actions) {
        sb.append("This could indicate a problem with a crashed Git command recently.");
        sb.appendNewlines(2);
        sb.appendLink("Delete", "delete");
    }

    @Override
    public void handleChoice(@NotNull String action) {
        // tryDelete runs first on a delete choice; the action is disabled if deletion succeeded,
        // the path counts as a locked directory, or the file no longer exists. Other choices do
        // nothing.
        if (action.equals("delete") && (tryDelete(this.lockFile) || NioFiles.isLockedDirectory(this.lockFile) || !Files.exists(this.lockFile))) {
            this.setEnabled(false);
        }

    }

    /**
     * An IOException becomes false, leaving the decision to the later checks.
     */
    private static boolean tryDelete(Path file) {
        try {
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            return false;
        }
    }
}
