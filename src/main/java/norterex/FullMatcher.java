/*
 * Matcher chosen when the pattern matches the whole message. It is created matched-false and
 * active. It puts the input into the current text with EditorText.withTextAtStart and asks for
 * direct replacement.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FullMatcher extends PathMatcher {
    public FullMatcher(@NotNull EditorText text) {
        super(false, true, text);
    }

    @Override
    protected MatchResult apply(@NotNull String input, EditorText current, EditorText matcherText, @NotNull MessageState state) {
        EditorText replaced = EditorText.withTextAtStart(current, input);
        return new MatchResult(replaced, true, false);
    }
}
