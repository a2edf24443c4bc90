package norterex;

import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the fonts that rendered review comment lines are drawn with.
 */
public interface FontResolver {
    @NotNull
    Font getCommentFont();
}
