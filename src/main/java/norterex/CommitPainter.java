package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the text of a commit into its graph row and tells the width it needed.
 */
@FunctionalInterface
public interface CommitPainter {
    int paint(@NotNull CommitChange commit, int x, int y, int maxX, boolean truncate, @NotNull Event event);

    /** Writes the commit's subject, cut to the room left when asked to. */
    @NotNull
    static CommitPainter subject() {
        final String ellipsis = new TruncatedEllipsisProp().getValue() ? "\u2026" : "";
        return (commit, x, y, maxX, truncate, event) -> {
            final GC gc = event.gc;
            final CommitInfo4 info = commit.getCommitInfo();
            String text = info != null ? info.getSubject() : ObjectIdFactory.abbreviate(commit.getId());
            final int width = gc.textExtent(text).x;
            if (truncate && x + width > maxX) {
                while (!text.isEmpty() && x + gc.textExtent(text + ellipsis).x > maxX) {
                    text = text.substring(0, text.length() - 1);
                }
                text += ellipsis;
            }
            gc.drawText(text, x, y, true);
            return width;
        };
    }
}
