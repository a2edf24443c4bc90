package norterex;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the matcher of a plain filter text: a case-insensitive part of the text, where {@code *} stands for any
 * characters and {@code ?} for one.
 */
public class PatternFactory {
    public static final PatternFactory DEFAULT = new PatternFactory();
    public static final PatternFactory instance = DEFAULT;

    @NotNull
    public Predicate<String> createPattern(@NotNull String text) {
        if (text.indexOf('*') < 0 && text.indexOf('?') < 0) {
            final String lower = text.toLowerCase(Locale.ROOT);
            return s -> s != null && s.toLowerCase(Locale.ROOT).contains(lower);
        }
        StringBuilder regex = new StringBuilder();
        for (String part : text.split("(?=[*?])|(?<=[*?])")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        final Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return s -> s != null && pattern.matcher(s).find();
    }
}
