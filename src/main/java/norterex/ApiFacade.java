package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The workflows of a repository whose runs are shown: those whose file paths the repository's
 * {@code norterex.actionsWorkflow} entries name as glob patterns, all when there are none.
 */
final class ApiFacade implements WorkflowFilter {
    static final String KEY = "norterex.actionsWorkflow";

    @NotNull
    private final List<String> patterns;

    private ApiFacade(@NotNull List<String> patterns) {
        this.patterns = patterns;
    }

    @NotNull
    static ApiFacade create(@NotNull ConfigFile config) {
        return new ApiFacade(List.copyOf((java.util.Collection<String>) config.getValuesFor(KEY)));
    }

    @Override
    public boolean accepts(@NotNull String path) {
        if (patterns.isEmpty()) {
            return true;
        }
        for (String pattern : patterns) {
            if (path.matches(toRegex(pattern))) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static String toRegex(@NotNull String glob) {
        final StringBuilder regex = new StringBuilder();
        for (String part : glob.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append("[^/]*");
            }
            regex.append(java.util.regex.Pattern.quote(part));
        }
        return regex.toString();
    }
}
