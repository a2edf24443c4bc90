package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Delete command.
 */
public final class DeleteTexts {
    /**
     * Holds only static texts, so it has no instances.
     */
    private DeleteTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Delete";
    }
}
