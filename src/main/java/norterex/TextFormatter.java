package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Texts that describe the objects of the application to the user.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** The repository by its name, null for none. */
    @Nullable
    public static String describe(@Nullable Model model) {
        return model != null ? model.getName() : null;
    }
}
