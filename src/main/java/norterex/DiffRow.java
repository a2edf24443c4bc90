package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a side-by-side diff, with its line numbers on both sides and the row shown beside it.
 */
public interface DiffRow {
    @NotNull
    Object getKind();

    @Nullable
    DiffRow getCounterpart();

    @Nullable
    Integer getLeftLineNumber();

    @Nullable
    Integer getRightLineNumber();
}
