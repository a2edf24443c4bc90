/*
 * Matcher for a pattern found part way into the message. It merges model output with the old text
 * and keeps any trailing line delimiters. If the old text, without its trailing delimiters, starts
 * with the new text, the old text is kept unchanged. Otherwise the leading non-alphanumeric
 * prefixes are compared. The selection is set to the differing middle, shrunk by no more than the
 * limit and the common suffix.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

class SuffixMatcher extends PathMatcher {
    private static final Pattern pattern = AiRewordingState.configuredPattern();
    private final int limit;

    public SuffixMatcher(@NotNull EditorText text, int limit) {
        super(true, true, text);
        this.limit = limit;
    }

    @Override
    protected MatchResult apply(@NotNull String input, EditorText current, EditorText matcherText, @NotNull MessageState state) {
        String delimiter = current.getLineDelimiter();
        ApiPair oldText = stripSuffix(matcherText.getText(), delimiter);
        ApiPair newText = stripSuffix(AiRewordingState.swapSeparator(current, input), delimiter);
        // The new output is still a prefix of the old text, so the full old text and the current
        // selection are kept.
        if (((String) oldText.first).startsWith((String) newText.first)) {
            return new MatchResult(EditorText.create((String) oldText.second, current.getSelection(), delimiter), true, false);
        }
        // rest is the run of trailing delimiters removed from the old text; it is appended to the
        // merged result.
        String rest = ((String) oldText.second).substring(((String) oldText.first).length());
        ApiPair oldParts = splitPrefix((String) oldText.first);
        ApiPair newParts = splitPrefix((String) newText.first);
        String prefix = (String) oldParts.second;
        String left = prefix + ((String) oldParts.first);
        String right = prefix + ((String) newParts.first);
        int prefixLength = StringUtil.commonPrefixLength(left, right);
        // When left and right share no prefix, the new text keeps its own leading punctuation
        // instead of the old one.
        String merged = prefixLength > 0 ? right : ((String) newParts.second) + ((String) newParts.first);
        int min = Math.min(merged.length() - prefixLength, Math.min(this.limit, StringUtil.commonSuffixLength(left, merged)));
        return new MatchResult(EditorText.create(merged + rest, new TextRange(prefixLength, merged.length() - min), delimiter), true, false);
    }

    private static ApiPair stripSuffix(@NotNull String s, @NotNull String suffix) {
        String stripped;
        // Removes every trailing copy of the delimiter. For example, "msg\n\n" with "\n" gives
        // first "msg", and second stays the original string.
        for (stripped = s; stripped.endsWith(suffix); stripped = stripped.substring(0, stripped.length() - suffix.length())) {
        }
        return new ApiPair(stripped, s);
    }

    private static ApiPair splitPrefix(@NotNull String s) {
        // Splits at the first letter or digit into body and leading punctuation, so "- fix" gives
        // first "fix" and second "- ". No split is made when the pattern matches at position 0.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) {
                Matcher matcher = pattern.matcher(s);
                if (matcher.find() && matcher.start() == 0) {
                    return new ApiPair(s, "");
                }
                return new ApiPair(s.substring(i), s.substring(0, i));
            }
        }
        return new ApiPair(s, "");
    }
}
