/*
 * Parses attribute lines into glob rules that set or unset the LFS filter and the lockable flag.
 * The working tree's .gitattributes is read first, then, when full is set, info/attributes in the
 * git dir. getExpectation applies each matching rule in the order read, so a later rule overrides
 * an earlier one for each attribute. A lockable result wins over handled.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells from the {@code .gitattributes} of a working tree which files Git LFS stores and which it locks.
 */
final class LfsStateProvider {
	private record Rule(@NotNull PathMatcher matcher, boolean nameOnly, @Nullable Boolean lfs, @Nullable Boolean lockable) {
	}

	private final List<Rule> rules;
	private final boolean ignoreCase;

	private LfsStateProvider(@NotNull List<Rule> rules, boolean ignoreCase) {
		this.rules = rules;
		this.ignoreCase = ignoreCase;
	}

	/**
	 * @param full whether the attributes of {@code .git/info/attributes} count too, not only those of the working tree
	 */
	@NotNull
	static LfsStateProvider create(@NotNull Path root, boolean ignoreCase, boolean full, @NotNull Config gitConfig, @NotNull GitConfigLocations cfg) throws IOException {
		final List<Rule> rules = new ArrayList<>();
		readRules(root.resolve(".gitattributes"), ignoreCase, rules);
		if (full) {
			// Read last, so on a conflict these rules override those of the working tree file.
			readRules(PooledRepository.gitDirOf(root).resolve("info/attributes"), ignoreCase, rules);
		}
		return new LfsStateProvider(rules, ignoreCase);
	}

	private static void readRules(@NotNull Path file, boolean ignoreCase, @NotNull List<Rule> rules) throws IOException {
		if (!Files.isRegularFile(file)) {
			return;
		}
		for (String line : Files.readAllLines(file)) {
			final String[] parts = line.trim().split("\\s+");
			// Skips comments and lines with no attributes; a blank line splits into a single empty
			// part and is skipped here too.
			if (parts.length < 2 || parts[0].startsWith("#")) {
				continue;
			}
			Boolean lfs = null;
			Boolean lockable = null;
			for (int i = 1; i < parts.length; i++) {
				switch (parts[i]) {
					case "filter=lfs" -> lfs = true;
					// An unset filter turns LFS off for the pattern, which lets a later rule
					// exempt files that an earlier one tracked.
					case "-filter", "!filter" -> lfs = false;
					case "lockable" -> lockable = true;
					case "-lockable", "!lockable" -> lockable = false;
					default -> {
					}
				}
			}
			// Rules that touch neither attribute are dropped, since they could not change any
			// result.
			if (lfs == null && lockable == null) {
				continue;
			}
			String pattern = parts[0];
			// Tested before the leading slash is removed: *.psd has no slash and matches the file
			// name at any depth, while /big.bin matches only the full path big.bin at the root.
			final boolean nameOnly = !pattern.contains("/");
			pattern = pattern.startsWith("/") ? pattern.substring(1) : pattern;
			if (ignoreCase) {
				// Lower-cased together with the path in getExpectation, which makes the matching
				// case-insensitive.
				pattern = pattern.toLowerCase(Locale.ROOT);
			}
			rules.add(new Rule(FileSystems.getDefault().getPathMatcher("glob:" + pattern), nameOnly, lfs, lockable));
		}
	}

	boolean isEnabled() {
		return !rules.isEmpty();
	}

	/** What Git LFS expects of the file: {@code lockable}, {@code handled} or, for a file it does not store, null. */
	@Nullable
	LfsExpectation getExpectation(@NotNull FilePath path) {
		String text = path.getPath();
		if (ignoreCase) {
			text = text.toLowerCase(Locale.ROOT);
		}
		final Path full = Path.of(text);
		final Path name = full.getFileName();
		boolean lfs = false;
		boolean lockable = false;
		for (Rule rule : rules) {
			// An empty path has no file name, so no rule matches and the result is null.
			if (name != null && rule.matcher().matches(rule.nameOnly() ? name : full)) {
				// A rule that leaves an attribute unset (null) keeps the value from earlier rules.
				lfs = rule.lfs() != null ? rule.lfs() : lfs;
				lockable = rule.lockable() != null ? rule.lockable() : lockable;
			}
		}
		// lockable takes precedence over lfs, so a file matched by "lockable -filter" still yields
		// lockable.
		return lockable ? LfsExpectation.lockable : lfs ? LfsExpectation.handled : null;
	}
}
