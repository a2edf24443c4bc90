package norterex;

import java.util.Set;

import org.eclipse.swt.layout.GridLayout;
import org.jetbrains.annotations.NotNull;

/**
 * The view that lists the files of the selected repositories of the working tree window; it knows how many files it
 * shows.
 */
public final class FilesView implements SelectionModel.Listener {
    private static final FilesView INSTANCE = new FilesView();

    private int count;

    private FilesView() {
    }

    /** The view that the files icon of the working tree window stands for. */
    @NotNull
    public static FilesView getInstance() {
        return INSTANCE;
    }

    public FilesView(@NotNull TreeModel treeModel, @NotNull FilesConfig config, @NotNull DateFormats formats,
                     @NotNull AppSettings settings, @NotNull GridLayout layout) {
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        int total = 0;
        for (FileStatus repository : selected) {
            final TabState state = TabState.of(repository);
            final RepositoryStatus status = state != null ? state.getStatus() : null;
            if (status != null && status.isLoaded()) {
                total += status.getChangeCount();
            }
        }
        count = total;
    }

    public int getCount() {
        return count;
    }
}
