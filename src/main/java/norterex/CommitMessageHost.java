package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message editor of the working tree window, as the AI commit message support reads and fills it.
 */
final class CommitMessageHost implements RepoDataSource {
    @NotNull
    private final WorkingTreeFrame frame;

    CommitMessageHost(@NotNull WorkingTreeFrame frame) {
        this.frame = frame;
    }

    @Nullable
    @Override
    public EditorText getData() {
        return frame.commitViewer.getEditorText();
    }

    @Override
    public void putData(@NotNull EditorText text, boolean selected) {
        frame.commitViewer.putEditorText(text, selected);
    }
}
