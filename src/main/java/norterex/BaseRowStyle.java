package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the styles of the rows of a branch graph: how the lines, texts and refs of a row are painted, with the
 * colors the theme has for the states of the commits.
 */
public abstract class BaseRowStyle {
    @NotNull
    protected final Colors colors;

    /**
     * One Colors per style, bound to the theme given here.
     */
    protected BaseRowStyle(@NotNull ColorTheme theme) {
        this.colors = new Colors(theme);
    }

    /** Sets color and dashing of the line of a layer of the row. */
    public abstract void decorateRow(BranchGraphLayer owner, List layers, boolean isPrimary, PaintSink sink);

    @NotNull
    public abstract Color getTextColor(@NotNull RefSource layer);

    @NotNull
    public abstract FontVariant getFont(@NotNull RefSource refSource);

    @NotNull
    public abstract Color getBranchColor(@NotNull RefLabelInfo info);

    @NotNull
    public abstract Color getBorderColor();

    /** The theme's colors of the commit states. */
    protected static final class Colors {
        @NotNull
        private final ColorTheme theme;

        Colors(@NotNull ColorTheme theme) {
            this.theme = theme;
        }

        /**
         * Each getter asks the theme at every call and keeps no color of its own.
         */
        @NotNull
        public Color getAheadColor() {
            return theme.getColor("graph.ahead");
        }

        @NotNull
        public Color getBehindColor() {
            return theme.getColor("graph.behind");
        }

        @NotNull
        public Color getAuxiliaryColor() {
            return theme.getColor("graph.auxiliary");
        }

        @NotNull
        public Color getCommonColor() {
            return theme.getColor("graph.common");
        }

        /**
         * Good and bad are the bisect states; the other colors mark commits ahead, behind,
         * auxiliary or common.
         */
        @NotNull
        public Color getGoodColor() {
            return theme.getColor("graph.bisect.good");
        }

        @NotNull
        public Color getBadColor() {
            return theme.getColor("graph.bisect.bad");
        }
    }
}
