package norterex;

import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the matcher of a filter text that is a regular expression; an invalid expression is matched as plain text.
 */
public class RegexFactory extends PatternFactory {
    private final boolean ignoreCase;

    public RegexFactory(@Nullable Boolean ignoreCase) {
        this.ignoreCase = Boolean.TRUE.equals(ignoreCase);
    }

    @NotNull
    @Override
    public Predicate<String> createPattern(@NotNull String text) {
        final Pattern pattern;
        try {
            pattern = Pattern.compile(text, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        } catch (PatternSyntaxException e) {
            return super.createPattern(text);
        }
        return s -> s != null && pattern.matcher(s).find();
    }
}
