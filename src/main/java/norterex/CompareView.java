package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two text views of a file compare and the models behind them.
 */
public interface CompareView {
    @NotNull
    TextModel getLeftTextModel();

    @NotNull
    TextModel getRightTextModel();

    @NotNull
    AnnotationModel getLeftAnnotationModel();

    @NotNull
    AnnotationModel getRightAnnotationModel();

    /** Registers the commands of the views, e.g. navigating between changes, in the panel. */
    void registerCommands(@NotNull ComparePanel panel);
}
