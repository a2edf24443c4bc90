package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comments a line of a file of a pull request's local merge commit: maps the line to the pull request's diff (base to
 * head) and hands it on with the range of the diff hunk that shows it, or with null where the diff doesn't show it.
 */
abstract class LineCommentAction {
    private static final Pattern HUNK_HEADER = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@");
    private static final int MAX_DIFF_SIZE = 10 * 1024 * 1024;

    protected LineCommentAction() {
    }

    public abstract boolean submit(@Nullable Integer line, int firstIndex, int lastIndex, CommentContext context) throws IOException;

    /**
     * @param line     the 1-based line of the file in the merge commit, or in the base version with {@code leftSide}
     * @param leftSide whether the line is one of the base version
     */
    public boolean start(@NotNull ObjectId commitId, @NotNull FilePath file, int line, boolean leftSide, @NotNull GitRepository repository)
            throws IOException, GitException {
        final CommentContext context = new CommentContext(commitId, file);
        final List<ObjectId> parents = repository.openHandle().readCommit(commitId).getParents();
        if (parents.size() != 2) {
            return submit(null, -1, -1, context);
        }
        final ObjectId base = parents.get(0);
        final ObjectId head = parents.get(1);
        Integer mapped = line;
        if (!leftSide) {
            // lines the merge changed against the pull request's head can't be commented on
            mapped = mapToOld(diffHunks(repository, head, commitId, file, 0), line);
        }
        if (mapped != null) {
            for (int[] hunk : diffHunks(repository, base, head, file, 3)) {
                final int start = leftSide ? hunk[0] : hunk[2];
                final int count = leftSide ? hunk[1] : hunk[3];
                if (mapped >= start && mapped < start + count) {
                    return submit(mapped, start, start + count - 1, context);
                }
            }
        }
        return submit(null, -1, -1, context);
    }

    /** The old-side line of a new-side line, null where a hunk changed it. */
    @Nullable
    private static Integer mapToOld(@NotNull List<int[]> hunks, int line) {
        int mapped = line;
        for (int[] hunk : hunks) {
            final int newStart = hunk[2];
            final int newCount = hunk[3];
            if (newCount > 0 && line >= newStart && line < newStart + newCount) {
                return null;
            }
            if (newCount == 0 ? line > newStart : line >= newStart + newCount) {
                mapped += hunk[1] - newCount;
            }
        }
        return mapped;
    }

    /** The hunks as {oldStart, oldCount, newStart, newCount}. */
    @NotNull
    private static List<int[]> diffHunks(@NotNull GitRepository repository, @NotNull ObjectId from, @NotNull ObjectId to,
                                         @NotNull FilePath file, int contextLines) throws GitException {
        final byte[] diff = repository.createPushOperations().getDiffBytes(to, from, List.of(file), MAX_DIFF_SIZE, contextLines);
        final List<int[]> hunks = new ArrayList<>();
        for (String text : new String(diff, StandardCharsets.UTF_8).split("\n")) {
            final Matcher matcher = HUNK_HEADER.matcher(text);
            if (matcher.find()) {
                hunks.add(new int[]{Integer.parseInt(matcher.group(1)), count(matcher.group(2)),
                        Integer.parseInt(matcher.group(3)), count(matcher.group(4))});
            }
        }
        return hunks;
    }

    private static int count(@Nullable String group) {
        return group != null ? Integer.parseInt(group) : 1;
    }
}
