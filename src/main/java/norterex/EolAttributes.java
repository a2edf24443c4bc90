/*
 * Merges the contents of all .gitattributes files into one ordered list of rules, each a compiled
 * path pattern plus the eol and text values it sets. fromMap orders the files from shallow to deep
 * and keeps only lines that set eol or text. lookup walks the list so that a later matching rule
 * overwrites earlier values. Patterns ignore case when core.ignorecase is true.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code eol} and {@code text} attributes that the .gitattributes files of a working tree assign.
 */
final class EolAttributes {
    @NotNull
    private final List<Rule> rules;

    private EolAttributes(@NotNull List<Rule> rules) {
        this.rules = rules;
    }

    /**
     * @param attributes the content of the .gitattributes files by their path
     */
    @NotNull
    static EolAttributes fromMap(@NotNull Map attributes, @NotNull Repository2 repo) throws ConfigFileException {
        // Any spelling of true, such as TRUE, makes all patterns case-insensitive; a missing value
        // leaves them case-sensitive.
        final String ignoreCase = repo.getConfig().findValue("core", null, "ignorecase");
        final boolean caseInsensitive = "true".equalsIgnoreCase(ignoreCase);
        // The raw map must have FilePath keys and byte array values, or the casts here and below
        // throw ClassCastException.
        final List<FilePath> files = new ArrayList<>((Set<FilePath>) attributes.keySet());
        // deeper files come later, so that their rules take precedence
        files.sort(Comparator.comparingInt((FilePath file) -> file.getSegments().length).thenComparing(FilePath::getPath));
        final List<Rule> rules = new ArrayList<>();
        for (FilePath file : files) {
            final FilePath parent = file.getParent();
            // The rule prefix is the directory of the attributes file with a trailing slash, e.g.
            // "src/" for src/.gitattributes, and empty for the top-level file.
            final String dir = parent == null || parent.getPath().isEmpty() ? "" : parent.getPath() + "/";
            final String text = new String((byte[]) attributes.get(file), StandardCharsets.UTF_8);
            for (String line : text.split("\r?\n")) {
                final Rule rule = Rule.parse(line.trim(), dir, caseInsensitive);
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }
        return new EolAttributes(rules);
    }

    /** The attributes of the path; the later of matching rules wins. */
    @NotNull
    EolEntry lookup(@NotNull FilePath path) {
        RefValue eol = null;
        RefValue text = null;
        boolean eolSeen = false;
        boolean textSeen = false;
        // Every rule is tested with no early exit, so with "* text" followed by "*.png -text" the
        // path a.png ends with text unset.
        for (Rule rule : rules) {
            if (!rule.matches(path.getPath())) {
                continue;
            }
            // A "!eol" rule sets eol back to null even after an earlier match assigned it.
            if (rule.eolAssigned) {
                eol = rule.eol;
                eolSeen = true;
            }
            if (rule.textAssigned) {
                text = rule.text;
                textSeen = true;
            }
        }
        return new EolEntry(eolSeen ? eol : null, textSeen ? text : null);
    }

    static final class Rule {
        @NotNull
        private final Pattern pattern;
        private boolean eolAssigned;
        @Nullable
        private RefValue eol;
        private boolean textAssigned;
        @Nullable
        private RefValue text;

        private Rule(@NotNull Pattern pattern) {
            this.pattern = pattern;
        }

        @Nullable
        static Rule parse(@NotNull String line, @NotNull String dir, boolean caseInsensitive) {
            if (line.isEmpty() || line.startsWith("#")) {
                return null;
            }
            // The first field is the pattern and the rest are attributes; a pattern alone, or a
            // negated pattern starting with "!", yields no rule.
            final String[] parts = line.split("\\s+");
            if (parts.length < 2 || parts[0].startsWith("!")) {
                return null;
            }
            final Rule rule = new Rule(toPattern(parts[0], dir, caseInsensitive));
            for (int i = 1; i < parts.length; i++) {
                rule.assign(parts[i]);
            }
            // Lines that set neither eol nor text, e.g. "*.c diff", give null, so lookup never
            // tests them.
            return rule.eolAssigned || rule.textAssigned ? rule : null;
        }

        private void assign(@NotNull String attribute) {
            if (attribute.equals("binary")) {
                textAssigned = true;
                text = RefValue.UNSET;
                return;
            }
            final int eq = attribute.indexOf('=');
            final String name;
            RefValue value;
            // eq > 0 needs a name before '='; for "eol=lf" the value comes from
            // RefValue.fromName("lf"), "-text" gives unset, "!eol" null and a bare name set.
            if (eq > 0) {
                name = attribute.substring(0, eq);
                value = RefValue.fromName(attribute.substring(eq + 1));
            } else if (attribute.startsWith("-")) {
                name = attribute.substring(1);
                value = RefValue.UNSET;
            } else if (attribute.startsWith("!")) {
                name = attribute.substring(1);
                value = null;
            } else {
                name = attribute;
                value = RefValue.SET;
            }
            // Attributes other than eol and text are parsed but dropped.
            if (name.equals("eol")) {
                eolAssigned = true;
                eol = value;
            } else if (name.equals("text")) {
                textAssigned = true;
                text = value;
            }
        }

        boolean matches(@NotNull String path) {
            return pattern.matcher(path).matches();
        }

        @NotNull
        static Pattern toPattern(@NotNull String glob, @NotNull String dir, boolean caseInsensitive) {
            final boolean anchored = glob.indexOf('/') >= 0 && glob.indexOf('/') < glob.length() - 1;
            if (glob.startsWith("/")) {
                glob = glob.substring(1);
            }
            final StringBuilder regex = new StringBuilder(Pattern.quote(dir));
            if (!anchored) {
                // An unanchored pattern may match at any depth below dir, e.g. "*.c" with dir
                // "src/" matches src/a/b.c.
                regex.append("(?:.*/)?");
            }
            for (int i = 0; i < glob.length(); i++) {
                final char c = glob.charAt(i);
                if (c == '*') {
                    if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
                        final boolean slash = i + 2 < glob.length() && glob.charAt(i + 2) == '/';
                        regex.append(slash ? "(?:.*/)?" : ".*");
                        i += slash ? 2 : 1;
                    } else {
                        regex.append("[^/]*");
                    }
                } else if (c == '?') {
                    regex.append("[^/]");
                } else if (c == '[') {
                    // An unclosed '[' is taken literally; otherwise the class is copied with a
                    // leading "!" turned into "^" and with backslashes doubled, so they match
                    // literally.
                    final int close = glob.indexOf(']', i + 1);
                    if (close < 0) {
                        regex.append("\\[");
                    } else {
                        String set = glob.substring(i + 1, close);
                        if (set.startsWith("!")) {
                            set = "^" + set.substring(1);
                        }
                        regex.append('[').append(set.replace("\\", "\\\\")).append(']');
                        i = close;
                    }
                } else if (c == '\\' && i + 1 < glob.length()) {
                    // A backslash quotes the next character; a backslash at the very end falls to
                    // the last branch and is matched literally.
                    regex.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            return Pattern.compile(regex.toString(), caseInsensitive ? Pattern.CASE_INSENSITIVE : 0);
        }
    }
}
