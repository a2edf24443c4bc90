package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An activity that refers to a code location.
 */
public interface Taggable {
    @Nullable
    CodeLocation getPayload();
}
