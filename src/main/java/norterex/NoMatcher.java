/*
 * Created inactive and unmatched, so PathMatcher's public apply returns null before this method's
 * throw can run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoMatcher extends PathMatcher {
    public NoMatcher(@NotNull EditorText text) {
        super(false, false, text);
    }

    @Override
    protected MatchResult apply(@NotNull String input, EditorText current, EditorText matcherText, @NotNull MessageState state) {
        throw new GitRuntimeException();
    }
}
