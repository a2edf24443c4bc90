/*
 * Immutable node holding an offset, a length and a type, linked to an optional parent entry that
 * may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class DeltaEntry {

    public final DeltaEntry parent;

    public final long offset;

    public final int length;

    public final int type;

    DeltaEntry(@Nullable DeltaEntry parent, long offset, int length, int type) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
        this.type = type;
    }
}
