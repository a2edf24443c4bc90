/*
 * Tokenizes a command template in one left-to-right pass, replacing ${key} placeholders through
 * the resolver, with an optional fallback value. Quotes toggle a mode in which whitespace does not
 * split. Malformed input raises a ParseException with the offset where the problem was found.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expands {@code ${key}} placeholders of a command-like template and splits the result into its
 * whitespace-separated tokens; double quotes group a token.
 */
public final class PlaceholderExpander {
    private PlaceholderExpander() {
    }

    @NotNull
    public static List<String> expand(@NotNull final String template, @NotNull final Function<String, String> resolver, @Nullable final String defaultValue) throws ParseException {
        final List<String> tokens = new ArrayList<>();
        final StringBuilder token = new StringBuilder();
        // Tracks whether a token has started even when it is still empty, so a pair of quotes
        // yields an empty-string token.
        boolean inToken = false;
        boolean quoted = false;
        int i = 0;
        while (i < template.length()) {
            final char c = template.charAt(i);
            if (c == '"') {
                // The quote character itself is dropped.
                quoted = !quoted;
                inToken = true;
                i++;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
                i++;
            } else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
                // The key ends at the first closing brace, so a key cannot itself contain one.
                final int end = template.indexOf('}', i + 2);
                if (end < 0) {
                    throw new ParseException("Unclosed placeholder in '" + template + "'", i);
                }
                final String key = template.substring(i + 2, end);
                String value = resolver.apply(key);
                if (value == null) {
                    // defaultValue covers every key the resolver returns null for; if it is null
                    // too, parsing fails at the offset of the dollar sign.
                    value = defaultValue;
                }
                if (value == null) {
                    throw new ParseException("Unknown placeholder '" + key + "'", i);
                }
                token.append(value);
                inToken = true;
                i = end + 1;
            } else {
                token.append(c);
                inToken = true;
                i++;
            }
        }
        if (quoted) {
            // Checked only after the loop, with the template length as the error offset.
            throw new ParseException("Unclosed quote in '" + template + "'", template.length());
        }
        // Adds the last token, since no whitespace follows it; an empty or all-whitespace template
        // returns an empty list.
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
