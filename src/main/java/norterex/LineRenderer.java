/*
 * Adds each non-null element of a list to the render target as one line, all in the resolver's
 * comment font and the "comment.textForeground" color of the review context.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;

/**
 * Draws the review comment lines of a log with the comment font and colors of the theme.
 */
public class LineRenderer {
    private final ReviewContext context;

    public LineRenderer(@NotNull ActionContext actionContext, @NotNull AppContext appContext, @NotNull ReviewContext context) {
        this.context = context;
    }

    public void render(@NotNull List lines, @NotNull FontResolver fonts, @NotNull CleanSelection selection, @NotNull RenderTarget target) {
        final Font font = fonts.getCommentFont();
        final Color foreground = context.getColors().getColor("comment.textForeground");
        // Elements may be of any type and are turned into text with String.valueOf; null elements
        // are skipped rather than drawn as "null".
        for (Object line : lines) {
            if (line != null) {
                target.addLine(selection.getModel(), String.valueOf(line), font, foreground);
            }
        }
    }
}
