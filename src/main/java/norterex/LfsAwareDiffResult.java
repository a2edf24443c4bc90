/*
 * Specialises ChildDiff so that rebuilt results stay ChangeNodes and child diffs stay tied to a
 * DiffContentLoader. The generic rebuildResult casts its input and delegates to the typed
 * overload. That overload builds a fresh ChangeNode from the new adapters, dirty flags, text,
 * reader factories, line mappers and statuses. It copies the repository, context, paths, source,
 * binary flag and charsets from the old node. Children are created with the caller's evaluation
 * limit, and the same typed model is passed on to them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LfsAwareDiffResult extends ChildDiff {
    public LfsAwareDiffResult(@NotNull DiffSide rhs, @NotNull DiffContentLoader model, int evaluationLimit) {
        super(rhs, model, evaluationLimit);
    }

    @Override
    @NotNull
    protected DiffInput rebuildResult(@NotNull DiffInput dataItf, @NotNull TreeSource leftAdapter, @NotNull TreeSource rightAdapter, boolean isLhsDirty, boolean isRhsDirty, @Nullable String text, @NotNull WriteOptions leftReaderFactory, @NotNull WriteOptions rightReaderFactory, @Nullable ProgressSink leftLineMapper, @Nullable ProgressSink rightLineMapper, @NotNull LineEnding leftStatus, @NotNull LineEnding rightStatus) {
        // The input must be a ChangeNode, or the cast throws ClassCastException.
        return rebuildResult((ChangeNode) dataItf, leftAdapter, rightAdapter, isLhsDirty, isRhsDirty, text, leftReaderFactory, rightReaderFactory, leftLineMapper, rightLineMapper, leftStatus, rightStatus);
    }

    @NotNull
    protected ChangeNode rebuildResult(@NotNull ChangeNode contents, @NotNull TreeSource leftAdapter, @NotNull TreeSource rightAdapter, boolean isLhsDirty, boolean isRhsDirty, @Nullable String text, @NotNull WriteOptions leftReaderFactory, @NotNull WriteOptions rightReaderFactory, @Nullable ProgressSink leftLineMapper, @Nullable ProgressSink rightLineMapper, @NotNull LineEnding leftStatus, @NotNull LineEnding rightStatus) {
        return new ChangeNode(contents.pathInfo.getRepoRef(), contents.pathInfo.getContext(), leftAdapter, rightAdapter, isLhsDirty, isRhsDirty, text, leftReaderFactory, rightReaderFactory, leftLineMapper, rightLineMapper, leftStatus, rightStatus, contents.sourcePath, contents.targetPath, contents.alternatePath, contents.source, contents.binary, contents.leftCharset, contents.rightCharset);
    }

    @NotNull
    @Override
    protected ChildDiff createChildDiff(@NotNull DiffSide lhs, int evaluationLimit, @NotNull ChangesViewModel model) {
        // The model must be a DiffContentLoader, as one created by
        // DiffContentLoader.createSideInfo is.
        return createChild(lhs, evaluationLimit, (DiffContentLoader) model);
    }

    @NotNull
    protected LfsAwareDiffResult createChild(@NotNull DiffSide rhs, int evaluationLimit, @NotNull DiffContentLoader model) {
        return new LfsAwareDiffResult(rhs, model, evaluationLimit);
    }
}
