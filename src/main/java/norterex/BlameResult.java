package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The blame of a file, as git blame gave it: the lines of the file in the blamed revision.
 */
public final class BlameResult extends BlameBatch {
    public BlameResult(@NotNull List<BlameWindow.BlameLine> blameLines) {
        super(blameLines.stream().map(BlameWindow.BlameLine::text).toList());
    }
}
