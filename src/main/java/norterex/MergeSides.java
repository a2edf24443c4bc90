/*
 * Holds the candidate refs for our side and their side of a merge, plus an optional ref. Choosing
 * a side yields a single ref only when that side has exactly one entry, or the empty ref when both
 * the chosen side and ours are empty. isSingle follows the same rule as pick, so isResolved is
 * true exactly when pick would return non-null.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeSides {
    public static final MergeSides EMPTY;
    private final Set ours;
    @NotNull
    private final Set theirs;
    @Nullable
    private final ObjectId ref;

    public static boolean isResolved(@Nullable MergeSides resolution, boolean toTheirs) {
        return resolution != null && resolution.isSingle(toTheirs);
    }

    public static boolean sameResolution(@Nullable MergeSides a, @Nullable MergeSides b) {
        // Only the ours side is checked, and a null on either side gives false.
        return isResolved(a, false) && isResolved(b, false) && Objects.equals(a, b);
    }

    MergeSides(@NotNull Set ours, @NotNull Set theirs, @Nullable ObjectId ref) {
        this.ours = ours;
        this.theirs = theirs;
        this.ref = ref;
    }

    @Override
    public int hashCode() {
        // Combines the hashes of the same three fields that equals compares, counting a null ref
        // as 0.
        return (this.ref != null ? this.ref.hashCode() : 0) ^ this.ours.hashCode() ^ this.theirs.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MergeSides)) {
            return false;
        } else {
            MergeSides otherSides = (MergeSides) other;
            return Objects.equals(this.ref, otherSides.ref) && Objects.equals(this.ours, otherSides.ours) && Objects.equals(this.theirs, otherSides.theirs);
        }
    }

    public boolean isEmpty(){
        // Looks only at ours, so a value with empty ours and non-empty theirs counts as empty.
        return ours.isEmpty();
    }

    @Nullable
    public ContextRef pick(boolean toTheirs) {
        Set active = toTheirs ? this.theirs : this.ours;
        // Example: with ours {X} and theirs empty, pick(true) returns null because the active size
        // is 0 while ours is not, and pick(false) returns X.
        if (active.size() == 0 && this.ours.size() == 0) {
            return ContextRef.EMPTY;
        } else {
            return active.size() == 1 ? (ContextRef) active.iterator().next() : null;
        }
    }

    @NotNull
    public ContextRef pickNonNull(boolean toTheirs) {
        // The assertion fails whenever pick returns null, that is when the chosen side has more
        // than one entry, or has none while ours is non-empty.
        ContextRef result = Assertions.assertNotNull(this.pick(toTheirs));
        return result;
    }

    private boolean isSingle(boolean toTheirs) {
        Set active = toTheirs ? this.theirs : this.ours;
        if (active.size() == 0 && this.ours.size() == 0) {
            return true;
        } else {
            return active.size() == 1;
        }
    }

    static {
        EMPTY = new MergeSides(Collections.emptySet(), Collections.emptySet(), null);
    }
}
