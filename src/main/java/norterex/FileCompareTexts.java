package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the commands of the file compare window.
 */
public final class FileCompareTexts {
    private FileCompareTexts() {
    }

    @NotNull
    public static String getOptionsLabel() {
        return "Options";
    }
}
