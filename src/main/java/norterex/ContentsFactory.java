package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the input of a diff from the loaded texts of its sides and how each side is saved.
 */
@FunctionalInterface
interface ContentsFactory {
    @NotNull
    DiffInput createFileContents(@NotNull SideText left, @NotNull SideText right, boolean leftEditable, boolean rightEditable,
                                 @Nullable String reason, @Nullable WriteOptions leftSaveOptions, @Nullable WriteOptions rightSaveOptions,
                                 @Nullable ProgressSink leftSeparator, @Nullable ProgressSink rightSeparator,
                                 @NotNull LineEnding leftOriginal, @NotNull LineEnding rightOriginal,
                                 @NotNull LineEnding leftSave, @NotNull LineEnding rightSave, boolean compact);
}
