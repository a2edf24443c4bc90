package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit message after a streamed AI answer was merged into it, whether it replaces the message,
 * and whether the replacement may also go into the body.
 */
public class MatchResult {
    @NotNull
    public final EditorText text;
    public final boolean replace;
    public final boolean flag;

    public MatchResult(@NotNull EditorText text, boolean replace, boolean flag) {
        this.text = text;
        this.replace = replace;
        this.flag = flag;
    }
}
