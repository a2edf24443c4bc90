package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splits a configured command line, e.g. of a clean/smudge filter, into its arguments.
 */
final class CommandTokenizer {
    private CommandTokenizer() {
    }

    /**
     * Splits at unquoted white space; single and double quotes group, a backslash escapes the next character.
     * {@code %f} is replaced by the path of the file, {@code %%} by a single {@code %}.
     */
    @NotNull
    static List<String> tokenize(@NotNull String command, @NotNull ContextRef file) {
        final List<String> tokens = new ArrayList<>();
        final StringBuilder token = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            final char c = command.charAt(i);
            if (quote == 0 && Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
                continue;
            }
            inToken = true;
            if (c == '\\' && quote != '\'' && i + 1 < command.length()) {
                token.append(command.charAt(++i));
            } else if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else if (c == '%' && i + 1 < command.length() && command.charAt(i + 1) == 'f') {
                token.append(file.getPathString());
                i++;
            } else if (c == '%' && i + 1 < command.length() && command.charAt(i + 1) == '%') {
                token.append('%');
                i++;
            } else {
                token.append(c);
            }
        }
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
