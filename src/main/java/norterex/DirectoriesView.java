package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view that shows the directory tree of a working tree.
 */
public final class DirectoriesView {
    private static final DirectoriesView INSTANCE = new DirectoriesView();

    private DirectoriesView() {
    }

    @NotNull
    public static DirectoriesView getInstance() {
        return INSTANCE;
    }
}
