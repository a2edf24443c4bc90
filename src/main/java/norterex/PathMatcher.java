/*
 * Base for matchers that turn model output into new message text, depending on where a pattern
 * sits in the original message. The factory picks a subclass from the mode and from whether the
 * pattern matches all of the text, part of it, or none of it. The public apply guards the subclass
 * hook. Once the current text differs from both the previous text and the matcher's own text, the
 * matcher deactivates itself and is never reactivated.
 */
package norterex;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class PathMatcher implements ReplacementStrategy {
    @NotNull
    private final EditorText text;
    private final boolean matched;
    private boolean active;

    protected abstract MatchResult apply(@NotNull String input, EditorText current, EditorText matcherText, @NotNull MessageState state);

    public static PathMatcher create(@NotNull EditorText text, @NotNull Pattern pattern, @NotNull AiRewordMode mode) {
        if (mode == AiRewordMode.NONE) {
            return new NoMatcher(text);
        }
        String value = text.getText();
        // A match of the whole text is checked before a partial find, so a pattern covering the
        // entire message yields a FullMatcher.
        if (pattern.matcher(value).matches()) {
            return new FullMatcher(text);
        }
        Matcher matcher = pattern.matcher(value);
        if (!matcher.find()) {
            return new NoMatcher(text);
        }
        int start = matcher.start();
        int end = matcher.end();

        if (mode == AiRewordMode.MARKER_ONLY) {
            return new MarkerMatcher(text, start, end);
        }
        // The remaining modes use a suffix matcher whose limit is the text length after the match.
        // For example, a 10-character text with a match ending at 7 gives a limit of 3.
        return new SuffixMatcher(text, value.length() - end);
    }

    protected PathMatcher(boolean matched, boolean active, @NotNull EditorText text) {
        this.matched = matched;
        this.text = text;
        this.active = active;
    }

    @Override
    public final @Nullable MatchResult apply(@NotNull String input, @NotNull MessageState state) {
        if (!this.active) {
            return null;
        }
        EditorText current = AssertUtil.requireNonNull(state.text);
        if (!Objects.equals(state.previous, current) && !Objects.equals(this.text, current)) {
            this.active = false;
            return null;
        }
        return apply(input, current, this.text, state);
    }

    public final boolean isMatched() {
        return this.matched;
    }
}
