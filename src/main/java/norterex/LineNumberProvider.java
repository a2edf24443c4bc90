package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line numbers of a row of a side-by-side diff: in the left (old) and right (new) file, none where the row has
 * no line on that side.
 */
public abstract class LineNumberProvider {
    @Nullable
    public Integer getLeftLineNumber(@NotNull DiffRow row) {
        return row.getLeftLineNumber();
    }

    @Nullable
    public Integer getRightLineNumber(@NotNull DiffRow row) {
        return row.getRightLineNumber();
    }
}
