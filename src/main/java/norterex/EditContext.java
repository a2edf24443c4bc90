package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit message that an AI rewording started from and the one the editor holds now.
 */
public class EditContext {
    @Nullable
    public final EditorText original;
    @Nullable
    public final EditorText text;

    public EditContext(@Nullable EditorText original, @Nullable EditorText text) {
        this.original = original;
        this.text = text;
    }
}
