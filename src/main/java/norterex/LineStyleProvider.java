/*
 * Supplies a diff view with each row's line numbers and background color, using the given provider
 * and palette. Missing line numbers become 0, and the reversed flag swaps the colors of removed
 * and added rows, presumably for showing the diff the other way round. The ColorProvider methods
 * only cast their row to DiffRow and forward to the typed methods.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LineStyleProvider implements ColorProvider {
    private final boolean reversed;
    private final LineNumberProvider lineNumbers;
    private final DiffColorPalette palette;

    public LineStyleProvider(boolean reversed, @NotNull LineNumberProvider lineNumbers, @NotNull DiffColorPalette palette) {
        this.reversed = reversed;
        this.lineNumbers = lineNumbers;
        this.palette = palette;
    }

    public int leftLineNumber(DiffRow row) {
        Integer lineNumber = this.lineNumbers.getLeftLineNumber(row);
        // A row with no line on the left side, such as an added row, gets 0 instead of null.
        return lineNumber == null ? 0 : lineNumber;
    }

    public int rightLineNumber(DiffRow row) {
        Integer lineNumber = this.lineNumbers.getRightLineNumber(row);
        return lineNumber == null ? 0 : lineNumber;
    }

    /**
     * The kind checks run in order: unchanged rows get no color and modified rows always get the
     * added color whatever the reversed flag is.
     */
    public @Nullable Color color(@NotNull DiffRow row) {
        DiffRowKind kind = (DiffRowKind)row.getKind();
        if (kind.isUnchanged()) {
            return null;
        } else if (kind.isModified()) {
            return this.palette.addedColor();
        } else if (kind.isRemoved()) {
            return this.reversed ? this.palette.auxiliaryColor() : this.palette.removedColor();
        } else if (kind.isAdded()) {
            return this.reversed ? this.palette.removedColor() : this.palette.auxiliaryColor();
        } else {
            // Reached only for a kind that reports none of the four states.
            throw new GitRuntimeException();
        }
    }

    @Override
    public @Nullable Color getColor(@NotNull Object row) {
        return this.color((DiffRow)row);
    }

    @Override
    public int getRightNumber(Object row) {
        return this.rightLineNumber((DiffRow)row);
    }

    @Override
    public int getLeftNumber(Object row) {
        return this.leftLineNumber((DiffRow)row);
    }
}
