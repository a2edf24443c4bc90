/*
 * Holds one hunk line with its type and its text without the leading marker character; isInOld and
 * isInNew come from LineType, so EQUAL lines belong to both sides and AUXILIARY lines to neither.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DiffLine {
    private final LineType lineType;
    private final String text;

    DiffLine(@NotNull LineType lineType, @NotNull String text) {
        this.lineType = lineType;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, equal text and the same LineType instance, which the
        // fixed set of LineType constants makes an identity check.
        return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.text, ((DiffLine)obj).text) && ((DiffLine)obj).lineType == this.lineType;
    }

    public String getText() {
        return this.text;
    }

    public boolean isInOld() {
        return this.lineType.isOld();
    }

    public boolean isInNew() {
        return this.lineType.isNew();
    }

    public boolean isAuxiliary() {
        return this.lineType == LineType.AUXILIARY;
    }
}
