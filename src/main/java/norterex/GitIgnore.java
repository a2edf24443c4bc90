/*
 * Decides whether a path is ignored, using a stack of rule sets. create pushes the global excludes
 * and info/exclude sets at the root, skipping files that are absent. During a directory walk,
 * pushDirectory and popDirectory add and remove each directory's .gitignore set, so calls must
 * nest with the traversal. isIgnored checks every non-root ancestor of a path against the stack,
 * innermost set first. For each ancestor, the first set with a matching rule decides: an ignore
 * returns true, while an un-ignore moves on to the next ancestor.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitIgnore {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.status.ignore");
  /**
   * Sentinel compared by identity in matchRule; a set whose rules list is this exact object never
   * matches.
   */
  private static final List EMPTY_RULES = new ArrayList();
  private final String ignoreFileName;
  private final List rules;
  @NotNull
  protected final Path root;
  protected final boolean ignoreCase;

  @NotNull
  public static GitIgnore create(@NotNull Path root, @NotNull Path excludeDir, @Nullable Path globalExcludes, boolean ignoreCase) {
    GitIgnore ignore = new GitIgnore(root, ignoreCase);
    ignore.loadRules(globalExcludes, IgnoreSource.GLOBAL, ignoreCase);
    Path infoExclude = excludeDir.resolve("info/exclude");
    ignore.loadRules(infoExclude, IgnoreSource.EXCLUDE, ignoreCase);
    return ignore;
  }

  @Nullable
  public static GitIgnore createSparse(@NotNull Path root, @NotNull Path excludeDir, boolean isSparseCompatible, boolean ignoreCase) {
    if (!isSparseCompatible) {
      return null;
    }
    GitIgnore ignore = new GitIgnore(root, ignoreCase);
    Path infoExclude = excludeDir.resolve("info/sparse-checkout");
    ignore.loadRules(infoExclude, IgnoreSource.EXCLUDE, ignoreCase);
    return ignore;
  }

  private GitIgnore(@NotNull Path root, boolean ignoreCase) {
    this.rules = new ArrayList();
    this.root = root;
    this.ignoreCase = ignoreCase;
    this.ignoreFileName = ".gitignore";
  }

  public boolean isIgnored(@NotNull ContextRef contextRef, boolean isDirectory) throws IOException {
    for (ContextRef ignoreCopy : (List<? extends ContextRef>) PathNodeFactory.ancestorsOf(contextRef)) {
      if (!ignoreCopy.isRoot()) {
        // Ancestors of the path are directories, so they are matched as directories; only the path
        // itself uses the caller's isDirectory.
        boolean isFile = ignoreCopy.equals(contextRef);

        // Walks the stack top-down, so the most recently pushed (innermost) set is consulted
        // first.
        for (int i = this.rules.size() - 1; i >= 0; --i) {
          RuleSet rules = (RuleSet) this.rules.get(i);
          IgnoreResult res = this.matchRule(rules, ignoreCopy, !isFile || isDirectory, null);
          if (res != null) {
            if (res == IgnoreResult.IGNORED) {
              return true;
            }
            break;
          }
        }
      }
    }

    return false;
  }

  @Nullable
  public IgnoreResult matchRule(@NotNull RuleSet rules, @NotNull ContextRef contextRef, boolean isDirectory, @Nullable RefConsumer rule2Cons) throws IOException {
    if (rules.rules == EMPTY_RULES) {
      return null;
    } else {
      // Paths outside the set's base give null, as does the base itself, so those sets never
      // match.
      contextRef = contextRef.relativeTo(rules.base);
      if (contextRef != null && !contextRef.isRoot()) {
        String path = contextRef.getPathString();
        // The path is lowercased when the set ignores case; rules are then tried in list order and
        // the first match decides.
        String matchPath = rules.ignoreCase ? CaseUtil.toLowerCase(path) : path;

        for (IgnoreRule rule : (List<IgnoreRule>) rules.getRules()) {
          if (rule.matches(matchPath, isDirectory)) {
            if (rule2Cons != null) {
              // rule2Cons, when given, receives the deciding rule, for example to report which
              // rule applied.
              rule2Cons.accept(rule);
            }

            return !rule.isNegated() ? IgnoreResult.IGNORED : IgnoreResult.UNIGNORED;
          }
        }

        return null;
      } else {
        return null;
      }
    }
  }

  public void clearLocalRules() {
    if (!this.rules.isEmpty()) {
      // Requires that no directory set is on top. Every set is then removed, global and exclude
      // sets included.
      Assertions.check(((RuleSet) this.rules.getLast()).source != IgnoreSource.LOCAL);
      this.rules.clear();
    }
  }

  public final int getRuleCount() {
    return this.rules.size();
  }

  public final void pushDirectory(@NotNull ContextRef contextRef, boolean load) {
    Path ignoreFile = this.root.resolve(contextRef.getRelativePath()).resolve(this.ignoreFileName);
    // With load true, a directory without a regular .gitignore pushes nothing; with load false, a
    // set is pushed regardless.
    if (load && !Files.isRegularFile(ignoreFile)) {
      return;
    }

    RuleSet newRules = this.newLocalRules(ignoreFile, contextRef, this.ignoreCase);
    pushRules(newRules);
  }

  public final void popDirectory(@NotNull ContextRef contextRef) {
    if (this.rules.isEmpty()) {
      return;
    }

    int index = this.rules.size() - 1;
    RuleSet ignoreRules = (RuleSet) this.rules.get(index);
    // The top set must lie at or above the directory being left. It is removed only when its base
    // is that directory, which tolerates directories that pushed nothing.
    Assertions.check(ignoreRules.base.contains(contextRef));
    if (contextRef.equals(ignoreRules.base)) {
      this.rules.remove(index);
    }

  }

  @Nullable
  public final RuleSet getRule(int depth) {
    // Depth 0 is the top of the stack; a depth beyond the stack gives null.
    return this.rules.size() > depth ? (RuleSet) this.rules.get(this.rules.size() - 1 - depth) : null;
  }

  private RuleSet newLocalRules(@NotNull Path path, @NotNull ContextRef contextRef, boolean ignoreCase) {
    return new RuleSet(path, contextRef, null, IgnoreSource.LOCAL, ignoreCase);
  }

  private void pushRules(RuleSet ruleSet) {
    this.rules.add(ruleSet);
  }

  private void loadRules(@Nullable Path path, @NotNull IgnoreSource source, boolean ignoreCase) {
    if (path != null && Files.isRegularFile(path)) {
      this.pushRules(new RuleSet(path, ContextRef.ROOT, null, source, ignoreCase));
    }
  }

  @NotNull
  private static List parseRules(InputStream stream, boolean ignoreCase) throws IOException {
    List rules = new ArrayList();

    try (BufferedReader reader = TextIo.utf8Reader(stream)) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        IgnoreRule rule;
        try {
          rule = IgnoreRule.parse(line, ignoreCase);
        } catch (GitException e) {
          LOG.warn(e.getMessage());
          continue;
        }

        // Lines for which parse returns null add no rule.
        if (rule != null) {
          rules.add(rule);
        }
      }
    }

    return rules;
  }

  static List readRules(Path path, boolean ignoreCase) throws IOException {
    // The file stream is closed once parsing ends, even on failure.
    try (InputStream stream = Files.newInputStream(path)) {
      return parseRules(stream, ignoreCase);
    }
  }
}
