/*
 * Holds the left and right filter texts as an immutable value; equality compares both texts and
 * hashCode hashes the same two fields, so equal instances agree as map keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The filter texts of the left and the right side of a diff; an empty text filters nothing.
 */
public final class FilterOptions {
    public static final FilterOptions NONE = new FilterOptions("", "");

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise both texts must match
     * exactly, so NONE equals any options built from two empty texts.
     */
    public static boolean isEqual(@Nullable FilterOptions a, @Nullable FilterOptions b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.left.equals(b.left) && a.right.equals(b.right);
    }

    private final String left;
    private final String right;

    public FilterOptions(@NotNull String left, @NotNull String right) {
        this.left = left;
        this.right = right;
    }

    @NotNull
    public String getLeft() {
        return left;
    }

    @NotNull
    public String getRight() {
        return right;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FilterOptions other && isEqual(this, other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }
}
