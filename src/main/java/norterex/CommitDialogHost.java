package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The commit dialog as its AI panel sees it: its shell and the message of its editor.
 */
public interface CommitDialogHost {
    @NotNull
    Shell getShell();

    @NotNull
    EditorText getEditor();

    void setEditor(@NotNull EditorText message);
}
