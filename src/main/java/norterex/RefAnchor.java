package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Equal only to an instance of exactly the same class with an equal ref, so a subclass never
 * equals a plain RefAnchor. The hash uses the ref alone to match.
 */
public class RefAnchor implements Anchor {

    public static final Anchor EMPTY = new RefAnchor(RefName.EMPTY);

    public static final Anchor DEFAULT = new RefAnchor(Branch.HEAD);

    /**
     * Creates a new instance on each call, so compare with equals, not ==.
     */
    public static Anchor of(@NotNull RefName ref) {
        return new RefAnchor(ref);
    }

    private final RefName ref;

    RefAnchor(@NotNull RefName ref) {
        this.ref = ref;
    }

    @Override
    public String getKey() {
        return this.ref.getName();
    }

    @Override
    public String getUri() {
        // Uses the full ref name, whereas getKey uses the short name.
        return "ref://" + this.ref.getFullName();
    }

    @Override
    public final String toString() {
        return getUri();
    }

    @Override
    public final int hashCode() {
        return this.ref.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && o.getClass() == getClass()) {
            RefAnchor other = (RefAnchor) o;
            return Objects.equals(this.ref, other.ref);
        }
        return false;
    }

    @NotNull
    public final RefName getRef() {
        return this.ref;
    }
}
