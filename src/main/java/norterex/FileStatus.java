package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A repository known to the repository registry and its state in the windows.
public final class FileStatus implements RepositoryNode {
    @NotNull
    private final String name;
    @NotNull
    private final Path path;
    private final boolean favorite;
    private boolean open;
    private boolean openHere;
    private boolean changed;

    public FileStatus(@NotNull String name, @NotNull Path path, boolean favorite) {
        this.name = name;
        this.path = path;
        this.favorite = favorite;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    /**
     * The same path as getPath.
     */
    @NotNull
    public Path getRootPath() {
        return path;
    }

    public boolean isFavorite() {
        return favorite;
    }

    // the repository directory does not exist anymore
    public boolean isRemoved() {
        // Checked on the file system on every call, so the result can change between calls.
        return !Files.isDirectory(path);
    }

    @Override
    public boolean isAvailable() {
        return !isRemoved();
    }

    // a repository can only be removed when no window has it open
    public boolean isRemovable() {
        return !open;
    }

    public boolean isOpen() {
        return open;
    }

    // still open in a window, so it must not be removed
    public boolean isInUse() {
        return open;
    }

    public boolean isOpenHere() {
        return openHere;
    }

    // open: open in any window; openHere: open in the window asking
    public void setOpen(boolean open, boolean openHere) {
        // Both flags are always set together by this call.
        this.open = open;
        this.openHere = openHere;
    }

    // the branch HEAD points to; null when detached or unreadable
    @Nullable
    public Branch getBranch() {
        try {
            final Path gitDir = PooledRepository.gitDirOf(path);
            // Read fresh from the HEAD file on every call. "ref: refs/heads/main" gives the branch
            // refs/heads/main, and a bare object id gives null.
            final String head = Files.readString(gitDir.resolve("HEAD")).trim();
            return head.startsWith("ref: ") ? Branch.of(head.substring(5).trim()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
