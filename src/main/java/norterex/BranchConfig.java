/*
 * Holds the branch-matching rules for a repository. The rules come from one of three sources: an
 * explicit trunks/mains pattern setting, explicit main and develop branches, or a guess from the
 * repository's own branch names. Every path goes through build, which produces an immutable
 * instance. That instance holds an ordered list of all rules, the subset treated as trunks, and a
 * feature prefix. indexOf and isTrunk then answer queries by finding the first rule whose matcher
 * accepts a branch name. The static helpers also parse a comma-separated trunks option and write
 * trunk choices back into stored config.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchConfig {

  /**
   * The raw setting text the rules came from, or the explicit main branch name; null when the
   * rules were guessed.
   */
  @Nullable
  private final String trunkPattern;
  /**
   * Always a subset of allRules, as the constructor asserts; empty when the rules were guessed, so
   * isTrunk is then false for every branch.
   */
  private final List trunkRules;
  private final List allRules;
  @Nullable
  private final String mainPattern;
  @NotNull
  private final String featurePrefix;

  /**
   * Uses the ref map's keys as the repository's branch set, then defers to fromRepo.
   */
  public static BranchConfig load(@NotNull RefSnapshot snapshot, @NotNull Config config, @NotNull GitConfigLocations variables) throws ConfigFileException {
    return fromRepo(snapshot.getRefMap().keySet(), config, variables);
  }

  public static void writeTrunks(@NotNull String trunks, @NotNull RefSnapshot snapshot, @NotNull StoredConfig config) {
    writeBranches(trunks, snapshot.getRefMap().keySet(), config);
  }

  /**
   * Returns null, not an empty set, when any comma-separated token fails to compile, so callers
   * can tell a bad option from no matches. Branches that are not valid are skipped, and a branch
   * hit by several patterns appears once because the result is a set.
   */
  @Nullable
  public static Set matchTrunks(@NotNull String trunksOption, @NotNull RefSnapshot snapshot) {
    List matchers;
    try {
      matchers = parseTrunks(trunksOption);
    } catch (ConfigFileException e) {
      return null;
    }
    Map branches = snapshot.getRefMap();
    Set matched = new HashSet<>();
    Set keys = branches.keySet();
    for (Branch branch : (Set<Branch>) keys) {
      if (!branch.isValid()) {
        continue;
      }
      for (BranchMatcher matcher : (List<BranchMatcher>) matchers) {
        if (matcher.matches(branch.getName())) {
          matched.add(branch);
        }
      }
    }
    return matched;
  }

  /**
   * When the text names an existing branch exactly, that branch is written as the main branch.
   * Otherwise the main branch is cleared with null and the text itself is written as the trunks
   * setting. The mains key is set last in both cases.
   */
  static void writeBranches(@NotNull String trunks, @NotNull Set branches, @NotNull StoredConfig config) {
    if (containsBranch(trunks, branches)) {
      Branch trunk = Branch.named(trunks);
      BranchPrefixes.writeMainBranch(trunk, config);
      config.setValue("gitflow", "branch", "trunks");
    } else {
      BranchPrefixes.writeMainBranch((Branch)null, config);
      config.setValueOrDefault("gitflow", "branch", "trunks", trunks);
    }
    config.setValue("gitflow", "branch", "mains");
  }

  /**
   * Reads the main and develop branches, the main pattern and the trunk setting from config before
   * the branch set is consulted.
   */
  static BranchConfig fromRepo(@NotNull Set branches, @NotNull Config config, @NotNull GitConfigLocations variables) throws ConfigFileException {
    return build(BranchPrefixes.readMainBranch(config), BranchPrefixes.readDevelopBranch(config), BranchPrefixes.readMainPattern(config, true, true), readTrunkSetting(config), branches, config, variables);
  }

  /**
   * Picks one of three rule sources in priority order: the trunk setting text, then guessing when
   * neither main nor develop is set, then the explicit main/develop pair.
   */
  @NotNull
  static BranchConfig build(@Nullable Branch main, @Nullable Branch develop, @Nullable String mainPattern, @Nullable String trunkSetting, @NotNull Set branches, @NotNull Config config, @NotNull GitConfigLocations variables) throws ConfigFileException {
    // An explicit main pattern always wins as the prefix; this also keeps the constructor's
    // assertion that mainPattern equals featurePrefix whenever it is set.
    String prefix = mainPattern != null ? mainPattern : defaultFeaturePrefix(branches, main, develop);
    // Each pattern from the setting is both a trunk rule and a general rule, so isTrunk and
    // indexOf agree on every branch.
    if (trunkSetting != null) {
      List rules = parseTrunks(trunkSetting);
      return new BranchConfig(rules, rules, trunkSetting, mainPattern, prefix);
    } else if (main == null && develop == null) {
      // Without explicit settings, guess the trunk branches from well-known names and the existing branches.
      Branch defaultBranch = Config.getDefaultBranch(config);
      // Candidate well-known names. The repo default branch is always included. The fixed names
      // are added only when config has a file path, and "master" only when the default read from
      // that file differs from the repo default.
      Set names = new HashSet<>();
      names.add(defaultBranch.getName());
      Path filePath = config.getFilePath();
      if (filePath != null) {
        Branch globalDefault = Config.getDefaultBranch(StoredConfig.load(filePath, variables));
        if (!Objects.equals(defaultBranch, globalDefault)) {
          names.add("master");
        }
        names.add("develop");
        names.add("development");
        names.add("main");
      }
      List rules = new ArrayList<>();
      Set seen = new HashSet<>();
      Set remotes = new HashSet<>();
      Set locals = new HashSet<>();
      // First pass adds well-known names in branch-set order, then splits remote branches from
      // local main branches; seen keeps any name from producing two rules.
      for (Branch branch : (Set<Branch>) branches) {
        String name = branch.getName();
        if (names.contains(name) && seen.add(name)) {
          rules.add(new NameMatcher(name));
        }
        if (branch.isRemote()) {
          remotes.add(name);
        } else if (branch.isMain()) {
          locals.add(name);
        }
      }
      // True when at least one local main branch exists, e.g. locals {main} makes remotes count
      // only if their name is also local.
      boolean preferRemotes = locals.size() >= 1;
      for (String name : (List<String>) Lists.toSortedList(remotes)) {
        // Names starting with "feature" or containing "/feature" are never guessed as trunks.
        if (name.startsWith("feature") || name.contains("/feature")) {
          continue;
        }
        // With no local main branches, every non-feature remote name is added in sorted order.
        if ((locals.contains(name) || !preferRemotes) && seen.add(name)) {
          rules.add(new NameMatcher(name));
        }
      }
      if (preferRemotes) {
        for (String name : (List<String>) Lists.toSortedList(locals)) {
          if (name.startsWith("feature") || name.contains("/feature")) {
            continue;
          }
          if (seen.add(name)) {
            rules.add(new NameMatcher(name));
          }
        }
      }
      // If nothing matched yet, every branch becomes a rule in name order, skipping remotes when
      // local mains exist.
      if (rules.isEmpty()) {
        for (Branch branch : (List<Branch>) Lists.sorted(branches, RefKindComparator.BY_NAME)) {
          if (branch.isRemote() && preferRemotes) {
            continue;
          }
          String name = branch.getName();
          if (seen.add(name)) {
            rules.add(new NameMatcher(name));
          }
        }
      }
      // Last resort for an empty branch set: the candidate names themselves, sorted, so the rule
      // list is never empty here.
      if (rules.isEmpty()) {
        rules.addAll(((List<String>) Lists.toSortedList(names)).stream().map((s4) -> {
          return new NameMatcher(s4);
        }).toList());
      }
      List trunkRules = List.of();
      return new BranchConfig(trunkRules, rules, null, mainPattern, prefix);
    } else {
      // Explicit branches: main, if set, is the sole trunk rule and comes first; develop is a
      // non-trunk rule placed after it.
      List trunkRules = new ArrayList<>();
      List rules = new ArrayList<>();
      String mainBranch = null;
      if (main != null) {
        NameMatcher matcher = new NameMatcher(main.getName());
        rules.add(matcher);
        trunkRules.add(matcher);
        mainBranch = main.getName();
      }
      if (develop != null) {
        rules.add(new NameMatcher(develop.getName()));
      }
      return new BranchConfig(trunkRules, rules, mainBranch, mainPattern, prefix);
    }
  }

  private BranchConfig(@NotNull List trunkRules, @NotNull List allRules, @Nullable String trunkPattern, @Nullable String mainPattern, @NotNull String featurePrefix) {
    // Guards the invariants the query methods rely on; the lists are copied so later changes to
    // the builder's lists cannot leak in.
    Assertions.isTrue(allRules.containsAll(trunkRules));
    Assertions.isTrue(mainPattern == null || Objects.equals(mainPattern, featurePrefix));
    this.trunkRules = List.copyOf(trunkRules);
    this.allRules = List.copyOf(allRules);
    this.trunkPattern = trunkPattern;
    this.mainPattern = mainPattern;
    this.featurePrefix = featurePrefix;
  }

  /**
   * Index of the first rule in allRules that matches the branch name, or null; rule order decides
   * the result when several rules match.
   */
  @Nullable
  public Integer indexOf(@NotNull Branch branch) {
    return findRuleIndex(branch, this.allRules);
  }

  /**
   * Tests only the trunk subset.
   */
  public boolean isTrunk(@NotNull Branch branch) {
    return findRuleIndex(branch, this.trunkRules) != null;
  }

  @Nullable
  public String getTrunkPattern() {
    return this.trunkPattern;
  }

  @Nullable
  public String getMainPattern() {
    return this.mainPattern;
  }

  @NotNull
  public String getFeaturePrefix() {
    return this.featurePrefix;
  }

  /**
   * Exact, case-sensitive comparison against each branch's name.
   */
  private static boolean containsBranch(@NotNull String name, @NotNull Set branches) {
    for (Branch branch : (Set<Branch>) branches) {
      if (branch.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Splits on commas, e.g. "main, release/.*" yields two regex matchers for "main" and
   * "release/.*". The first token that fails to compile aborts the whole parse with a config error
   * quoting that token untrimmed.
   */
  @NotNull
  private static List parseTrunks(String pattern) throws ConfigFileException {
    List matchers = new ArrayList<>();
    for (String token : pattern.split(",")) {
      Pattern compiled;
      try {
        // Trimming lets the setting put spaces after commas without those spaces becoming part of
        // the regex.
        compiled = Pattern.compile(token.trim());
      } catch (PatternSyntaxException e) {
        throw ConfigFileException.create("Invalid pattern '" + token + "' for gitflow.gitflow.trunks");
      }
      matchers.add(new RegexMatcher(compiled));
    }
    return matchers;
  }

  /**
   * With main or develop set, the prefix is always "feature/". Otherwise it is "feature/" when no
   * branch remains outside the protected set, or when any branch name starts with "feature/" or
   * "release". In all other cases it is the empty string.
   */
  @NotNull
  private static String defaultFeaturePrefix(@NotNull Set branches, @Nullable Branch main, @Nullable Branch develop) {
    if (main == null && develop == null) {
      Set names = ((Set<Branch>) branches).stream().filter((it) -> {
        return !ProtectedBranches.PROTECTED_BRANCH_SET.contains(it.getName());
      }).collect(Collectors.toSet());
      // Branch.NONE must not count as a real branch when deciding whether the set is empty.
      names.remove(Branch.NONE);
      if (names.isEmpty()) {
        return "feature/";
      } else {
        for (Branch branch : (Set<Branch>) branches) {
          String name = branch.getName();
          // The "release" check has no slash, so a name like "releases" also selects the
          // "feature/" prefix.
          if (name.startsWith("feature/") || name.startsWith("release")) {
            return "feature/";
          }
        }
        return "";
      }
    } else {
      return "feature/";
    }
  }

  /**
   * Linear scan returning the first matching index, so earlier rules take priority.
   */
  @Nullable
  private static Integer findRuleIndex(@NotNull Branch branch, List rules) {
    String name = branch.getName();
    for (int index = 0; index < rules.size(); ++index) {
      if (((BranchMatcher) rules.get(index)).matches(name)) {
        return index;
      }
    }
    return null;
  }

  /**
   * The trunks key is read first and mains is used only when trunks is absent.
   */
  @Nullable
  private static String readTrunkSetting(@NotNull Config config) {
    String primary = config.findValue("gitflow", "branch", "trunks");
    if (primary != null) {
      return primary;
    } else {
      return config.findValue("gitflow", "branch", "mains");
    }
  }
}
