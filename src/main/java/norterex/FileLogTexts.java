package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the File Log command.
 */
public final class FileLogTexts {
    private FileLogTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "File Log";
    }
}
