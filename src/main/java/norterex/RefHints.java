package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hints about refs that the UI shows to the user.
 */
final class RefHints {
    private static final String ALL_BRANCHES_REF_SPEC = "+refs/heads/*:refs/remotes/origin/*";

    private RefHints() {
    }

    /** The command that makes Pull and Fetch bring all branches of origin again. */
    @NotNull
    static String getRefSpec() {
        return "git config remote.origin.fetch \"" + ALL_BRANCHES_REF_SPEC + "\"";
    }
}
