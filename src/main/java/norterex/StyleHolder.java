package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the label style that the rows of a table are drawn with.
 */
final class StyleHolder {
    @NotNull
    private LabelStyle style;

    StyleHolder(@NotNull LabelStyle style) {
        this.style = style;
    }

    @NotNull
    LabelStyle getStyle() {
        return style;
    }
}
