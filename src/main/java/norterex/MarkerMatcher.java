/*
 * Matcher for a pattern found inside the message. It keeps the text before and after the match and
 * replaces only the matched part with the input.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MarkerMatcher extends PathMatcher {
    private final String prefix;
    private final String suffix;

    public MarkerMatcher(@NotNull EditorText text, int start, int end) {
        super(true, true, text);
        String value = text.getText();
        // For example, the text "ab[x]cd" with a match from 2 to 5 keeps the prefix "ab" and the
        // suffix "cd".
        this.prefix = value.substring(0, start);
        this.suffix = value.substring(end);
    }

    @Override
    protected MatchResult apply(@NotNull String input, EditorText current, EditorText matcherText, @NotNull MessageState state) {
        String delimiter = current.getLineDelimiter();
        String middle = AiRewordingState.swapSeparator(current, input);
        // The new selection covers exactly the inserted middle, from the prefix length to the
        // prefix length plus the middle length.
        return new MatchResult(EditorText.create(this.prefix + middle + this.suffix, new TextRange(this.prefix.length(), this.prefix.length() + middle.length()), delimiter), true, false);
    }
}
