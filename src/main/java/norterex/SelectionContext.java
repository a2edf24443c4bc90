package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where ref actions get the refs they work on.
 */
public interface SelectionContext {
    /** The selected refs; with includeCurrent the current ref counts too. */
    @NotNull
    ItemSelection select(boolean includeCurrent);
}
