package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps selected lines of a file in a commit onto the diff against the commit's first parent.
 */
abstract class AbstractRangeListener {
    /**
     * Called for each selected line with its number before and after the commit (from 1) and the side of the
     * diff it belongs to; returns whether the selection is handled.
     */
    public abstract boolean onRangeSelected(@Nullable Integer line, int fromLine, int toLine, DiffSide side);

    /**
     * startLine and endLine count from 0 and are both included; the callback gets line numbers
     * counted from 1.
     */
    public void attach(@NotNull ObjectId commitId, @NotNull FilePath path, int startLine, int endLine, @NotNull GitRepository repository) throws GitException {
        final PooledRepository handle = repository.openHandle();
        final List<ObjectId> parents = handle.readCommit(commitId).getParents();
        final LineList to = readLines(path, commitId, handle.getRepository());
        // A commit without parents is compared with an empty file, so every line lands on the TO
        // side.
        final LineList from = parents.isEmpty() ? LineList.of(List.of()) : readLines(path, parents.getFirst(), handle.getRepository());
        final List<SequenceBlock> blocks = new CancelableDiff(new LinePair(from, to), Tuning.MINIMAL, () -> {}, 0).compute();
        for (int line = startLine; line <= endLine; line++) {
            int fromLine = line;
            DiffSide side = DiffSide.COMMON;
            for (SequenceBlock block : blocks) {
                if (line < block.getRightFrom()) {
                    break;
                }
                if (line <= block.getRightTo()) {
                    side = DiffSide.TO;
                    break;
                }
                fromLine = line - block.getRightTo() + block.getLeftTo();
            }
            // Stops at the first line whose callback reports the selection as handled.
            if (onRangeSelected(line, fromLine + 1, line + 1, side)) {
                return;
            }
        }
    }

    @NotNull
    private static LineList readLines(@NotNull FilePath path, @NotNull ObjectId commitId, @NotNull Repository2 storage) throws GitException {
        final String text = (String) Repository2.readFileFromCommit(path, commitId, storage, stream -> {
            try {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new GitException(e);
            }
        });
        // A file that is absent in the commit reads as an empty list of lines.
        return text != null ? LineList.split(text) : LineList.of(List.of());
    }
}
