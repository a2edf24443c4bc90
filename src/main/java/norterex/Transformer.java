/*
 * Maps one value provider to another; the source may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

interface Transformer {
    ValueProvider transform(@Nullable ValueProvider source);
}
