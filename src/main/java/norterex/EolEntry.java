package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The line-ending attributes ({@code eol} and {@code text}) that apply to one path.
 */
final class EolEntry {
    @Nullable
    private final RefValue targetEol;
    @Nullable
    private final RefValue eolAttr;

    EolEntry(@Nullable RefValue targetEol, @Nullable RefValue eolAttr) {
        this.targetEol = targetEol;
        this.eolAttr = eolAttr;
    }

    @Nullable
    public RefValue getTargetEol() {
        return targetEol;
    }

    @Nullable
    public RefValue getEolAttr() {
        return eolAttr;
    }
}
