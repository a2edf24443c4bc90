package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads which branch a detached HEAD belongs to while a rebase is in progress, from the head-name file of the rebase.
 */
public final class HeadReader {
    private static final String[] REBASE_DIRS = {"rebase-merge", "rebase-apply"};

    @Nullable
    private final String branchName;

    private HeadReader(@Nullable String branchName) {
        this.branchName = branchName;
    }

    /** Returns the reader of the rebase in progress in the repository, or null if there is none. */
    @Nullable
    public static HeadReader read(@NotNull Repository2 repository) throws GitException {
        for (String dir : REBASE_DIRS) {
            final String text = readText(repository.getAdminDir().resolve(dir).resolve("head-name"));
            if (text != null) {
                final String name = text.trim();
                return new HeadReader(name.isEmpty() || name.equals("detached HEAD") ? null : name);
            }
        }
        return null;
    }

    /** The text of the file, or null if it does not exist. */
    @Nullable
    public static String readText(@NotNull Path path) throws GitException {
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GitException("Could not read '" + path + "'", e);
        }
    }

    @Nullable
    public String getBranchName() {
        return branchName;
    }
}
