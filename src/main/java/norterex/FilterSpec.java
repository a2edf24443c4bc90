/*
 * Matches values against a filter text, either as a case-insensitive substring or, in regex mode,
 * by finding the pattern anywhere in the value.
 */
package norterex;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text the rows of the commit graph are filtered by, plain or as regular expression.
 */
public final class FilterSpec {
    @NotNull private final String text;
    @Nullable private final Pattern pattern;

    public FilterSpec(@NotNull String text, boolean regex) {
        // The lowercased text is kept in both modes, since isEmpty reads it even when a pattern is
        // used.
        this.text = text.toLowerCase(Locale.ROOT);
        // An invalid regular expression makes the constructor throw PatternSyntaxException.
        this.pattern = regex ? Pattern.compile(text, Pattern.CASE_INSENSITIVE) : null;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    public boolean matches(@Nullable String value) {
        // A null value never matches, not even an empty filter.
        if (value == null) {
            return false;
        }
        return pattern != null ? pattern.matcher(value).find() : value.toLowerCase(Locale.ROOT).contains(text);
    }
}
