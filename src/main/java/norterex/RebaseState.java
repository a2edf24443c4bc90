package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rebase in progress as Git keeps it in the rebase-merge or rebase-apply directory.
 */
public final class RebaseState {
    @NotNull
    private final RebaseMode mode;
    @Nullable
    private final ObjectId commitId;
    @Nullable
    private final String targetRef;

    public RebaseState(@NotNull RebaseMode mode, @Nullable ObjectId commitId, @Nullable String targetRef) {
        this.mode = mode;
        this.commitId = commitId;
        this.targetRef = targetRef;
    }

    /** The rebase in progress in the repository, null if none. */
    @Nullable
    public static RebaseState read(@NotNull Repository2 repository) {
        final Path gitDir = repository.getAdminDir();
        final Path mergeDir = gitDir.resolve("rebase-merge");
        final Path dir = Files.isDirectory(mergeDir) ? mergeDir : gitDir.resolve("rebase-apply");
        if (!Files.isDirectory(dir)) {
            return null;
        }

        final String headName = readLine(dir.resolve("head-name"));
        final String targetRef = headName != null && headName.startsWith("refs/") ? headName : null;
        final String stopped = readLine(dir.resolve("stopped-sha"));
        final ObjectId commitId = stopped != null ? repository.getRefMap().fromStringOrNull(stopped) : null;
        if (dir != mergeDir) {
            return new RebaseState(RebaseMode.apply, commitId, targetRef);
        }

        // a commit that is split has been reset, so HEAD no longer points to the commit the rebase stopped at
        final ObjectId head = repository.resolveHeadRef();
        final boolean split = commitId != null && head != null && !commitId.equals(head);
        return new RebaseState(split ? RebaseMode.split : RebaseMode.merge, commitId, targetRef);
    }

    @Nullable
    private static String readLine(@NotNull Path file) {
        try {
            if (!Files.isRegularFile(file)) {
                return null;
            }
            final String text = Files.readString(file, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            return null;
        }
    }

    @NotNull
    public RebaseMode getMode() {
        return mode;
    }

    /** The commit the rebase stopped at, null if it did not stop at one. */
    @Nullable
    public ObjectId getCommitId() {
        return commitId;
    }

    /** The full name of the branch being rebased, null for a detached HEAD. */
    @Nullable
    public String getTargetRef() {
        return targetRef;
    }
}
