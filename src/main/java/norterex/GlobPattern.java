/*
 * Compiles the glob once into a regular expression that has to match the whole path.
 */
package norterex;

import java.util.regex.Pattern;

/**
 * Matches a path against a glob: {@code **} spans directories, {@code *} and {@code ?} stay within one name,
 * {@code [...]} is a character class and {@code \} escapes the next character.
 */
class GlobPattern extends PathPattern {
  private final Pattern regex;

  GlobPattern(String glob) {
    // A trailing slash is dropped, so "build/" matches the same paths as "build".
    String g = glob.endsWith("/") ? glob.substring(0, glob.length() - 1) : glob;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < g.length(); i++) {
      char c = g.charAt(i);
      // A backslash at the very end has nothing to escape and is matched literally.
      if (c == '\\' && i + 1 < g.length()) {
        sb.append(Pattern.quote(String.valueOf(g.charAt(++i))));
      } else if (c == '*' && i + 1 < g.length() && g.charAt(i + 1) == '*') {
        sb.append(".*");
        i++;
      } else if (c == '*') {
        sb.append("[^/]*");
      } else if (c == '?') {
        sb.append("[^/]");
      } else if (c == '[' && g.indexOf(']', i + 1) > i + 1) {
        int end = g.indexOf(']', i + 1);
        String set = g.substring(i + 1, end);
        if (set.startsWith("!")) {
          set = "^" + set.substring(1);
        }
        // Backslashes and '[' inside the set are escaped for the regex, and a leading '!' has
        // become '^', so "[!ab]" matches any one character except a and b.
        sb.append('[').append(set.replace("\\", "\\\\").replace("[", "\\[")).append(']');
        i = end;
      } else {
        sb.append(Pattern.quote(String.valueOf(c)));
      }
    }
    regex = Pattern.compile(sb.toString());
  }

  @Override
  public boolean matchesDirectory() {
    return false;
  }

  @Override
  public boolean matches(String path) {
    return regex.matcher(path).matches();
  }
}
