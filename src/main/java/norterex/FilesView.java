package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view that lists the files of a working tree; it knows how many files it shows.
 */
public final class FilesView {
    private static final FilesView INSTANCE = new FilesView();

    private int count;

    @NotNull
    public static FilesView getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
