/*
 * Wraps an anchor to express its exclusion. Its URI gets a not: prefix and its key gets a caret
 * prefix, both derived from the wrapped anchor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The negation of an anchor: the log excludes the commits reachable from it.
 */
public final class NegatedRef implements Anchor {
    @NotNull
    private final Anchor anchor;

    public NegatedRef(@NotNull Anchor anchor) {
        this.anchor = anchor;
    }

    @NotNull
    public Anchor getAnchor() {
        return anchor;
    }

    @Override
    public String getUri() {
        return "not:" + anchor.getUri();
    }

    @Override
    public String getKey() {
        return "^" + anchor.getKey();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof NegatedRef other && anchor.equals(other.anchor);
    }

    @Override
    public int hashCode() {
        // The bitwise complement keeps the hash apart from the wrapped anchor's, so an anchor and
        // its negation do not share a hash; equality also compares only the wrapped anchors.
        return ~anchor.hashCode();
    }

    @Override
    public String toString() {
        return getUri();
    }
}
