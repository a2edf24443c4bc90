package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The label of a pull request ref in a commit row: the title of the pull request in a box of the ref's color.
 */
final class PullRequestDrawer extends RefLabelDrawer {
    PullRequestDrawer(@NotNull GitHubPullRequest pullRequest, @NotNull RefLabelInfo ref, @NotNull CommitRefRow row,
                      @Nullable IndexedCellStyle style, int index) {
        super(ref, pullRequest.getTitle(), row, style, index);
    }

    @Override
    public int layoutCell(int x, int row, int cellHeight, boolean selected, @Nullable CellStyle style, GC gc) {
        setStartEnd(x, cellHeight);
        // Without a style the padding falls back to 1.
        final int padding = style != null ? style.width : 1;
        // Integer.MAX_VALUE lets the box take any width it needs.
        final int endX = drawRefBox(x, row, cellHeight, gc, displayName(), baseColor(), refColor(),
                                    resolveColor(style), Integer.MAX_VALUE, padding);
        // The returned end x is both recorded as the stop and returned.
        setStop(endX);
        return endX;
    }
}
