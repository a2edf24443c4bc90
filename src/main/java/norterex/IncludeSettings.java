/*
 * Turns the condition of an includeIf section into a kind and a compiled regular expression, then
 * tests a scope's Git directory or current branch against it. For gitdir conditions, parse first
 * rewrites the pattern into an absolute glob and globToRegex translates it; onbranch only expands
 * a trailing slash. Any other condition keeps a null pattern and never matches.
 */
package norterex;

import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The condition of an {@code [includeIf "..."]} section: {@code gitdir:}, {@code gitdir/i:} or {@code onbranch:}.
 */
public final class IncludeSettings
{
	private enum Kind { gitdir, onbranch, unsupported }

	/**
	 * @param condition the subsection of the includeIf section
	 * @param origin    the config file that holds the condition
	 * @param baseDir   the directory {@code ~/} stands for
	 */
	public static @NotNull IncludeSettings parse(@NotNull String condition, @NotNull Path origin, @NotNull Path baseDir) throws ConfigFileException
	{
		if (condition.startsWith("gitdir:") || condition.startsWith("gitdir/i:")) {
			boolean ignoreCase = condition.startsWith("gitdir/i:");
			String pattern = condition.substring(condition.indexOf(':') + 1);
			if (pattern.isEmpty()) {
				throw ConfigFileException.create(origin.toString(), null, "Empty condition '" + condition + "'");
			}
			if (pattern.startsWith("~/")) {
				// '~/x' with base dir /home/u becomes '/home/u/x', since substring(1) keeps the
				// slash.
				pattern = toSlashes(baseDir) + pattern.substring(1);
			} else if (pattern.startsWith("./")) {
				Path parent = origin.getParent();
				pattern = (parent != null ? toSlashes(parent) : ".") + pattern.substring(1);
			} else if (!pattern.startsWith("/") && !(pattern.length() > 1 && pattern.charAt(1) == ':')) {
				pattern = "**/" + pattern;
			}
			if (pattern.endsWith("/")) {
				pattern = pattern + "**";
			}
			return new IncludeSettings(Kind.gitdir, globToRegex(pattern, ignoreCase));
		}
		if (condition.startsWith("onbranch:")) {
			String pattern = condition.substring("onbranch:".length());
			if (pattern.endsWith("/")) {
				pattern = pattern + "**";
			}
			return new IncludeSettings(Kind.onbranch, globToRegex(pattern, false));
		}
		return new IncludeSettings(Kind.unsupported, null);
	}

	private final Kind kind;
	private final @Nullable Pattern pattern;

	private IncludeSettings(@NotNull Kind kind, @Nullable Pattern pattern)
	{
		this.kind = kind;
		this.pattern = pattern;
	}

	public boolean matches(@Nullable ConfigScope scope)
	{
		if (scope == null || pattern == null) {
			return false;
		}
		if (kind == Kind.gitdir) {
			String dir = toSlashes(scope.getGitDir());
			return pattern.matcher(dir).matches() || pattern.matcher(dir + "/").matches();
		}
		String branch = scope.getBranch();
		return branch != null && pattern.matcher(branch).matches();
	}

	private static @NotNull String toSlashes(@NotNull Path path)
	{
		return path.toString().replace('\\', '/');
	}

	private static @NotNull Pattern globToRegex(@NotNull String glob, boolean ignoreCase)
	{
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*' && i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
				i++;
				if (i + 1 < glob.length() && glob.charAt(i + 1) == '/') {
					i++;
					regex.append("(?:.*/)?");
				} else {
					regex.append(".*");
				}
			} else if (c == '*') {
				// A single '*' or '?' never crosses a slash.
				regex.append("[^/]*");
			} else if (c == '?') {
				regex.append("[^/]");
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// gitdir/i compiles case-insensitively, Unicode included; onbranch is always
		// case-sensitive.
		return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}

	@Override
	public String toString()
	{
		return kind.name().toLowerCase(Locale.ROOT) + ":" + pattern;
	}
}
