package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu labels of saved prompts.
 */
final class PromptLabels {
    private static final int MAX_LENGTH = 60;

    private PromptLabels() {
    }

    /** The first non-blank line of the prompt, shortened. */
    @NotNull
    static String of(@NotNull String prompt) {
        final String line = prompt.lines().map(String::strip).filter(l -> !l.isEmpty()).findFirst().orElse("");
        // A line longer than 60 characters keeps its first 59 and gains an ellipsis, so the label
        // is 60 long.
        return line.length() > MAX_LENGTH ? line.substring(0, MAX_LENGTH - 1) + "\u2026" : line;
    }
}
