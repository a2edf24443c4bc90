/*
 * Colors for diff views: backgrounds for equal, added and removed lines in a selected or
 * unselected form, foregrounds for those three kinds, and added, removed and auxiliary colors.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface DiffColorPalette extends PaletteBase {
    @NotNull Color equalBackground(boolean selected);

    @NotNull Color addedBackground(boolean selected);

    @NotNull Color removedBackground(boolean selected);

    @NotNull Color equalForeground();

    @NotNull Color addedForeground();

    @NotNull Color removedForeground();

    @NotNull Color addedColor();

    @NotNull Color removedColor();

    @NotNull Color auxiliaryColor();
}
