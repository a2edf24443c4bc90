package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up how the rows of a log graph write their text: rows of an annotation (like the working tree row) show it,
 * commit rows their subject.
 */
final class GraphViewSupport {
    private GraphViewSupport() {
    }

    static void install(@NotNull LogModel graphView) {
        final CommitPainter subject = CommitPainter.subject();
        graphView.commitPainter = (commit, x, y, maxX, truncate, event) -> {
            final String annotation = commit.getAnnotation();
            if (annotation == null) {
                return subject.paint(commit, x, y, maxX, truncate, event);
            }
            event.gc.drawText(annotation, x, y, true);
            return event.gc.textExtent(annotation).x;
        };
    }
}
