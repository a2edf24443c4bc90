/*
 * Turns a gitattributes-style stream into a RuleMatcher. parse splits the text into lines, and
 * each line is tried first as an "[attr]" macro directive, which is handed to the listener.
 * Otherwise the line is parsed into a PatternRule with a pattern plus attribute specs and added to
 * a shared RuleIndex. Invalid lines are dropped silently, but an invalid pattern aborts with
 * IOException. The index is finally wrapped by RuleMatcher.create.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitAttributesParser {
  private final boolean ignoreCase;
  private final RuleIndex attributes;
  private final @Nullable AttributeListener listener;
  /**
   * Numbers rules in file order, counting only lines that reach PatternRule.
   */
  private int ruleCount;

  public static @NotNull RuleMatcher parse(InputStream stream, boolean ignoreCase, @Nullable AttributeListener listener) throws IOException {
    RuleIndex attributes = new RuleIndex();
    GitAttributesParser parser = new GitAttributesParser(ignoreCase, attributes, listener);
    BufferedReader reader = Streams.reader(stream);
    StringBuilder line = new StringBuilder();
    while (true) {
      // Reads one char at a time and flushes each line including its '\n', which the later trim
      // removes along with any '\r'.
      int c = reader.read();
      if (c == -1) break;

      line.append((char)c);
      if (c == '\n') {
        parser.processLine(line.toString());
        line = new StringBuilder();
      }
    }
    // May pass an empty string; it splits to a single empty field and yields no rule.
    parser.processLine(line.toString()); // EOF without "\n"
    RuleMatcher matcher = RuleMatcher.create(ignoreCase, attributes);
    return matcher;
  }

  private GitAttributesParser(boolean ignoreCase,
                              RuleIndex attributes,
                              @Nullable AttributeListener listener) {
    this.ignoreCase = ignoreCase;
    this.attributes = attributes;
    this.listener = listener;
  }

  private void processLine(String line) throws IOException {
    // A line handled as a macro is never also stored as a pattern rule.
    if (parseAttrDirective(line)) return;
    PatternRule rule = parseRule(line);
    if (rule != null) {
      attributes.addRule(rule);
    }
  }

  private boolean parseAttrDirective(String line) {
    // Returning false in any branch here sends the line on to parseRule as an ordinary pattern
    // line.
    if (!line.startsWith("[attr]")) return false;
    String remaining = line.substring("[attr]".length());
    if (TextUtil.indexOfAny(remaining, "\t ") == 0) return false;

    // Without a listener, macro lines are treated as patterns beginning with "[attr]".
    if (listener == null) return false;

    List<GitAttribute> attr = new ArrayList<>();
    String name = Checks.assertNotNull(parseFields(remaining, attr));
    // Names starting with "builtin_" are not passed to the listener.
    if (name.startsWith("builtin_")) return false;
    listener.onAttributes(name, attr);
    return true;
  }

  /**
   * The first non-empty field becomes the pattern, lowercased when ignoreCase is set, and every
   * later field must be a valid attribute spec. Otherwise the whole line yields null and attr may
   * hold partial results. Empty fields, from runs of blanks, are skipped.
   */
  private @Nullable String parseFields(String line, List attr) {
    String pattern = null;
    String[] fields = splitFields(line);
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      field = field.trim();
      if (i == fields.length - 1) {
        field = field.trim();
      }
      if (field.isEmpty()) {
        // do nothing
      }
      else if (pattern == null) {
        // Comment lines and merge-conflict markers are rejected here, after any quotes are removed
        // from the field.
        if (!isUsableLine(field)) return null;
        pattern = ignoreCase ? field.toLowerCase() : field;
      }
      else {
        GitAttribute key = parseAttributeSpec(field);
        if (key == null) {
          return null;
        }
        attr.add(key);
      }
    }
    return pattern;
  }

  private @Nullable PatternRule parseRule(String line) throws IOException {
    List<GitAttribute> attr = new ArrayList<>();
    String pattern = parseFields(line, attr);
    if (pattern == null) return null;
    PatternRule rule;
    try {
      // An InvalidRuleException is rethrown as IOException, so one bad pattern makes the whole
      // parse fail.
      rule = new PatternRule(pattern, attr.toArray(new GitAttribute[0]), line, ruleCount++);
    }
    catch (InvalidRuleException e) {
      throw new IOException(e);
    }
    return rule;
  }

  /**
   * For example, "!diff" gives a null value, "-text" gives UNSET, "ident" gives SET, and "eol=lf"
   * gives the name "eol" with RefValue.fromName("lf").
   */
  private static @Nullable GitAttribute parseAttributeSpec(String spec) {
    if (spec.startsWith("!")) {
      return makeAttribute(spec.substring(1), null);
    }
    if (spec.startsWith("-")) {
      return makeAttribute(spec.substring(1), RefValue.UNSET);
    }
    int eq = spec.indexOf("=");
    if (eq == -1) {
      return makeAttribute(spec, RefValue.SET);
    }
    return makeAttribute(spec.substring(0, eq),
                         RefValue.fromName(spec.substring(eq + 1)));
  }

  private static boolean isUsableLine(String line) {
    return !line.startsWith("#") &&
      !line.startsWith("<<<<<<<") &&
      !line.startsWith("=======") &&
      !line.startsWith(">>>>>>>");
  }

  /**
   * If the name is invalid but contains '=', the text before '=' is retried with the same value.
   * For example, "-eol=lf" arrives as "eol=lf" with UNSET and becomes "eol" with UNSET. Any other
   * invalid name gives null.
   */
  private static @Nullable GitAttribute makeAttribute(@NotNull String key, @Nullable RefValue value) {
    if (isValidAttrName(key)) {
      return new GitAttribute(key, value);
    }
    int eq = key.indexOf("=");
    if (eq >= 0) {
      return makeAttribute(key.substring(0, eq), value);
    }
    return null;
  }

  /**
   * Accepts non-empty names made only of ASCII letters, digits, '-', '.' and '_', with no leading
   * '-'.
   */
  private static boolean isValidAttrName(@NotNull String key) {
    if (key.isEmpty()) return false;
    if (key.charAt(0) == '-') return false;
    for (int i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      if (c != '-' && c != '.' && c != '_' &&
          ('0' > c || c > '9') &&
          ('a' > c || c > 'z') &&
          ('A' > c || c > 'Z')) {
        return false;
      }
    }
    return true;
  }

  /**
   * For example, "\"a b.c\" text" unquotes to {"a b.c", " text"}, and the result is {"a b.c", "",
   * "text"}. If unquoting fails, the whole trimmed line is split on blanks, so the quote marks
   * stay in the pattern.
   */
  private static @NotNull String[] splitFields(String line) {
    String trimmed = line.trim();
    String[] unquoted = unquote(trimmed);
    if (unquoted == null) {
      return trimmed
        .replace('\t', ' ')
        .split(" ");
    }
    else {
      return ArrayUtil.concat(new String[][]{{unquoted[0]},
                                             unquoted[1]
                                               .replace('\t', ' ')
                                               .split(" ")});
    }
  }

  /**
   * Returns the decoded quoted text and the rest after the closing quote. It returns null when
   * there is no leading quote, for an unknown escape, for a backslash at the end, for a bad octal
   * escape, or when the closing quote is missing.
   */
  private static @Nullable String[] unquote(String s) {
    if (s.isEmpty() || s.charAt(0) != '"') return null;
    StringBuilder sb = new StringBuilder();
    int i = 1;
    while (i < s.length()) {
      char c = s.charAt(i++);
      if (c == '"') {
        return new String[]{sb.toString(), s.substring(i)};
      }
      if (c == '\\') {
        if (i >= s.length()) return null;
        char esc = s.charAt(i++);
        switch (esc) {
          case '\\': sb.append('\\'); continue;
          case '\"': sb.append('\"'); continue;
          case 'a': sb.append((char)0x07); continue;
          case 'b': sb.append((char)0x08); continue;
          case 'f': sb.append((char)0x0c); continue;
          case 'n': sb.append((char)0x0a); continue;
          case 'r': sb.append((char)0x0d); continue;
          case 't': sb.append((char)0x09); continue;
          case 'v': sb.append((char)0x0b); continue;
          case '0':
          case '1':
          case '2':
          case '3': {
            // An octal escape is a first digit 0-3 followed by exactly two octal digits, so it
            // covers 0 to 255. For example, \101 gives (1<<6)|(0<<3)|1 = 65.
            if (i + 2 > s.length()) return null;
            char o1 = s.charAt(i++);
            char o2 = s.charAt(i++);
            if ('0' <= o1 && o1 <= '7' &&
                '0' <= o2 && o2 <= '7') {
              sb.append((char)(
                ((esc - '0') << 6) |
                ((o1 - '0') << 3) |
                (o2 - '0')));
            }
            else {
              return null;
            }
            continue;
          }
          default: return null;
        }
      }
      else {
        sb.append(c);
      }
    }
    return null; // No terminating '"'
  }
}
