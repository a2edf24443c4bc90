/*
 * Decides whether a path is ignored by trying every rule in order and letting the last match win:
 * with "*.log" then "!keep.log", keep.log is not ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Rules that tell which paths to leave out; the last rule that matches decides.
 */
public final class IgnoreRules {
    @NotNull
    private final List<IgnoreRule> rules;

    private IgnoreRules(@NotNull List<IgnoreRule> rules) {
        this.rules = rules;
    }

    @NotNull
    public static IgnoreRules of(@NotNull IgnoreRule... rules) {
        return new IgnoreRules(List.of(rules));
    }

    public boolean isIgnored(@NotNull Path path) {
        final String text = path.toString().replace('\\', '/');
        // Whether the path is a directory is read from the file system, so a missing path counts
        // as a file.
        final boolean directory = path.toFile().isDirectory();
        boolean ignored = false;
        for (IgnoreRule rule : rules) {
            if (rule.matches(text, directory)) {
                ignored = !rule.isNegated();
            }
        }
        return ignored;
    }
}
