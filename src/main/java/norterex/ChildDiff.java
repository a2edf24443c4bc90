package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The side of a diff that may be edited: rebuilds the model's input from the edited texts, recomputing the inner
 * changes while the changed lines stay within the evaluation limit.
 */
abstract class ChildDiff implements SideInfo {
    @NotNull
    final DiffSide side;
    @NotNull
    final ChangesViewModel model;
    final int evaluationLimit;

    protected ChildDiff(@NotNull DiffSide side, @NotNull ChangesViewModel model, int evaluationLimit) {
        this.side = side;
        this.model = model;
        this.evaluationLimit = evaluationLimit;
    }

    @NotNull
    protected abstract DiffInput rebuildResult(@NotNull DiffInput input, @NotNull TreeSource left, @NotNull TreeSource right, boolean leftDirty, boolean rightDirty, @Nullable String reason, @NotNull WriteOptions leftOptions, @NotNull WriteOptions rightOptions, @Nullable ProgressSink leftSeparator, @Nullable ProgressSink rightSeparator, @NotNull LineEnding leftEnding, @NotNull LineEnding rightEnding);

    /** The same feature for the other side of the diff. */
    @NotNull
    protected abstract ChildDiff createChildDiff(@NotNull DiffSide side, int evaluationLimit, @NotNull ChangesViewModel model);
}
