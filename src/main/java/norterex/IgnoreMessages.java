/*
 * Fixed English texts for the confirmation that ignores a directory: the title, the question, the
 * details and the button hint.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the dialog that asks to ignore a directory.
 */
final class IgnoreMessages {
    private IgnoreMessages() {
    }

    @NotNull
    static String title() {
        return "Ignore Directory";
    }

    @NotNull
    static String message(@NotNull String directory) {
        // The directory text is inserted as given between single quotes, with no escaping.
        return "Do you want to ignore the directory '" + directory + "'?";
    }

    @NotNull
    static String details() {
        return "All files in this directory will be ignored and no longer shown as untracked. Choose the ignore file to add the pattern to.";
    }

    @NotNull
    static String hint() {
        return "Ignore";
    }
}
