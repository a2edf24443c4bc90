package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the command that adds a repository.
 */
public final class AddRepositoryTexts {
    private AddRepositoryTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Add";
    }
}
