/*
 * Maps paths dropped from the file system onto the repositories open in the working tree window
 * and hands the files it finds to StashHandler. dragEnter accepts only file transfers, as copies.
 * drop turns each path into a repository-relative NodeHandle and stashes them all in one call.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.jetbrains.annotations.NotNull;

/**
 * Stashes the files dropped on the repository table of the working tree window, each in the open repository it lies in.
 */
final class StashDropHandler extends DropTargetAdapter {
    @NotNull
    private final WorkingTreeFrame frame;
    @NotNull
    private final StashHandler stashHandler;

    StashDropHandler(@NotNull WorkingTreeFrame frame, @NotNull StashHandler stashHandler) {
        this.frame = frame;
        this.stashHandler = stashHandler;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        event.detail = FileTransfer.getInstance().isSupportedType(event.currentDataType) ? DND.DROP_COPY : DND.DROP_NONE;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Any other payload type, including null, ends the drop quietly.
        if (!(event.data instanceof String[] paths)) {
            return;
        }
        final List<NodeHandle> files = new ArrayList<>();
        for (String dropped : paths) {
            final Path file = Path.of(dropped).toAbsolutePath().normalize();
            for (FileStatus repository : frame.selectionModel.getRepositories()) {
                final Path root = repository.getPath().toAbsolutePath().normalize();
                // The first repository whose normalized root contains the file wins, and the loop
                // then breaks. The root itself and files outside every repository are skipped.
                // Example: root C:\r and file C:\r\src\A.java give "src/A.java".
                if (file.startsWith(root) && !file.equals(root)) {
                    final ContextRef path = ContextRef.of(root.relativize(file).toString().replace('\\', '/'));
                    files.add(new NodeHandle() {
                        @NotNull
                        @Override
                        public RepoRef getRepo() {
                            return repository::getPath;
                        }

                        @NotNull
                        @Override
                        public ContextRef getPath() {
                            return path;
                        }
                    });
                    break;
                }
            }
        }
        // When nothing dropped lay inside a repository, the list is empty and no stash is started.
        if (!files.isEmpty()) {
            stashHandler.stash(files, frame.appContext.getDialogSettings());
        }
    }
}
