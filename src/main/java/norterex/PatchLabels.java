package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the patch commands.
 */
public final class PatchLabels {
    private PatchLabels() {
    }

    @NotNull
    public static String getAddLabel() {
        return "Apply Patch";
    }
}
