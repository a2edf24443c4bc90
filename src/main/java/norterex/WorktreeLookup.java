/*
 * Describes a repository's linked worktrees, found in the "worktrees" directory of the common git
 * directory. load reads each admin directory's "gitdir" and HEAD files to build entries. It logs
 * each bad directory, keeps the first problem text, and skips that directory. No lookup is made
 * when there is no worktrees directory, no main work tree, or no valid entry. fromSource and
 * fromRepo log GitException and return null. locateBranch uses the entries and the main HEAD to
 * find where a branch is checked out.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorktreeLookup implements Worktree {

  private static final Logger log = LoggerFactory.getLogger("norterex.core.worktree");

  /**
   * The git directory passed to load. locateBranch compares against it to leave out the current
   * worktree.
   */
  @NotNull
  private final Path dir;
  /**
   * The main work tree paired with the common directory.
   */
  @NotNull
  private final WorktreeRef root;
  @Nullable
  private final Branch head;
  @NotNull
  private final List entries;
  /**
   * True only when the lookup was loaded from the common directory itself.
   */
  private final boolean isMain;
  /**
   * Holds only the first problem found; later ones are only logged.
   */
  private final String problems;
  @NotNull
  private final GitConfigLocations options;

  @Nullable
  public static WorktreeLookup fromSource(OpenedRepository state) {
    try {
      return load(state.getDir(), state.getOptions());
    }
    catch (GitException e) {
      log.error(e.getMessage());
    }
    return null;
  }

  @Nullable
  public static WorktreeLookup fromRepo(Repository2 repository) {
    try {
      return load(repository.getAdminDir(), (GitConfigLocations) repository.getOptions());
    }
    catch (GitException e) {
      log.error(e.getMessage());
    }
    return null;
  }

  @Nullable
  public static WorktreeLookup fromPath(@NotNull Path path, GitConfigLocations config) throws GitException {
    Path gitDir = Repository2.findGitDir(path, config.getSettings());
    if (gitDir == null) return null;
    return load(gitDir, config);
  }

  /**
   * Returns the worktree in which the given branch is checked out, or null if there is none
   * or it is the worktree of this lookup itself.
   */
  @Nullable
  public static WorktreeRef locateBranch(@NotNull Branch branch, @Nullable WorktreeLookup lookup) {
    if (lookup == null) return null;

    WorktreeEntry entry = lookup.findEntryByBranch(branch);
    WorktreeRef ref;
    if (entry != null) {
      ref = entry.getRef();
    }
    else {
      // When no linked worktree has the branch, the main worktree counts only if its HEAD is that
      // branch.
      if (!Objects.equals(branch, lookup.head)) return null;
      ref = lookup.root;
    }
    if (ref.getGitDir().equals(lookup.dir)) {
      return null;
    }
    return ref;
  }

  private WorktreeLookup(@NotNull Path dir0,
                         @NotNull WorktreeRef root,
                         @Nullable Branch head,
                         @NotNull List entries,
                         boolean isMain,
                         @Nullable String problems,
                         @NotNull GitConfigLocations options) {
    this.dir = dir0;
    this.root = root;
    this.head = head;
    this.entries = entries;
    this.isMain = isMain;
    this.problems = problems;
    this.options = options;
  }

  @NotNull
  public Path getDirectory() {
    Path path = root.getWorkTree();
    return path;
  }

  public boolean isMainWorktree() {
    return isMain;
  }

  /**
   * Only linked worktrees are included; getAllPaths adds the main one.
   */
  @NotNull
  public Set getWorkdirs() {
    Set set = new HashSet<>();
    for (WorktreeEntry entry : (List<WorktreeEntry>) entries) {
      set.add(entry.ref.getWorkTree());
    }
    return set;
  }

  @NotNull
  public Set getAllPaths() {
    Set set = Lists.union(new Collection[]{Set.of(getDirectory()), getWorkdirs()});
    return set;
  }

  @Nullable
  public String getProblems() {
    return problems;
  }

  @Nullable
  public WorktreeEntry findEntry(String name) {
    // Entries are matched by the file name of their admin directory.
    for (WorktreeEntry entry : (List<WorktreeEntry>) entries) {
      if (NioFiles.fileName(entry.ref.getGitDir()).equals(name)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Returns branches of linked worktrees only; the main HEAD is not included.
   */
  @NotNull
  public Set getBranches() {
    Set set = new HashSet<>();
    for (WorktreeEntry entry : (List<WorktreeEntry>) entries) {
      set.add(entry.branch);
    }
    return set;
  }

  @NotNull
  public GitConfigLocations getOptions() {
    return this.options;
  }

  @Nullable
  private WorktreeEntry findEntryByBranch(@NotNull Branch branch) {
    for (WorktreeEntry entry : (List<WorktreeEntry>) entries) {
      if (entry.branch.equals(branch)) {
        return entry;
      }
    }
    return null;
  }

  @Nullable
  private static WorktreeLookup load(@NotNull Path path, @NotNull GitConfigLocations config) throws GitException {
    // A root path has no file name, so no lookup is built.
    if (path.getFileName() == null) return null;

    RepositoryLayout layout = RepositoryLayout.open(path, null, config.getSettings());
    Path commonDir = layout.getCommonDir();
    Path worktreesDir = commonDir.resolve("worktrees");
    if (!Files.isDirectory(worktreesDir)) return null;

    RepositoryLayout mainLayout = RepositoryLayout.open(commonDir, null, config.getSettings());
    Path mainWorkTree = mainLayout.getWorkTree();
    if (mainWorkTree == null) return null;

    List children;
    try {
      children = Streams.listChildren(worktreesDir);
    }
    catch (IOException e) {
      // Listing failures are raised as GitException, unlike per-entry problems, which are only
      // recorded.
      throw new GitException(e);
    }

    Set workTrees = new HashSet<>();
    List found = new ArrayList<>();
    String problem = null;
    for (Path adminDir : (List<Path>) children) {
      if (!Files.isDirectory(adminDir)) continue;

      Path gitdirFile = adminDir.resolve("gitdir");
      // Only the first line of "gitdir" is used.
      String gitdirText = readHeadFile(gitdirFile);
      if (gitdirText == null) {
        problem = addProblem(problem, "File not found: '" + gitdirFile + "'");
        continue;
      }
      Path dotGit = NioFiles.toPath(gitdirText);
      // A relative path is resolved against the admin directory.
      if (dotGit != null && !dotGit.isAbsolute()) {
        dotGit = gitdirFile.getParent().resolve(dotGit).normalize();
      }
      // the gitdir file points to the worktree's ".git" file, not to a directory
      if (dotGit == null || Files.isDirectory(dotGit)) {
        problem = addProblem(problem, "Unexpected workdir '" + gitdirText + "' at '" + adminDir + "'");
        continue;
      }
      Path workTree = dotGit.getParent();
      // A second admin directory that points at an already seen work tree is reported and skipped.
      if (!workTrees.add(workTree)) {
        problem = addProblem(problem, "Duplicate workdir '" + gitdirText + "' at '" + adminDir + "'");
        continue;
      }
      Branch branch = readHeadRef(adminDir, config);
      if (branch == null) {
        problem = addProblem(problem, "No head ref found for '" + adminDir + "'");
        continue;
      }
      found.add(new WorktreeEntry(new WorktreeRef(workTree, adminDir), branch));
    }
    Branch head = readHeadRef(commonDir, config);
    boolean equals = Objects.equals(path, commonDir);
    // isMain is true only when load was given the common directory itself.
    return found.size() > 0 ? new WorktreeLookup(path, new WorktreeRef(mainWorkTree, commonDir), head, found, equals, problem, config) : null;
  }

  @NotNull
  private static Branch readHead(@NotNull String content, @NotNull Path path, @NotNull GitConfigLocations config) {
    try {
      RepositoryLayout layout = RepositoryLayout.findRepository(path, config.getSettings(), true);
      try (Repository2 repository = Repository2.open(layout.getWorkTree(), layout.getGitDir(), config)) {
        HeadReader headReader = HeadReader.read(repository);
        if (headReader != null) {
          String branchName = headReader.getBranchName();
          if (branchName != null) {
            Branch branch = Branch.parse(branchName);
            return branch;
          }
        }
        BisectState bisect = BisectState.load(repository);
        if (bisect != null) {
          Object startRef = bisect.getStartRef();
          if (startRef instanceof Branch) {
            Branch startBranch = (Branch) startRef;
            return startBranch;
          }
        }
      }
    }
    catch (GitException ge) {
      // fall back to the raw HEAD content below
    }
    Branch branch = Branch.parse(content);
    return branch;
  }

  /**
   * Logs every problem but returns the first one. For example, after problems A then B, the result
   * is still A.
   */
  private static String addProblem(@Nullable String first, String problem) {
    log.error(problem);
    return first != null ? first : problem;
  }

  @Nullable
  private static Branch readHeadRef(@NotNull Path path, @NotNull GitConfigLocations config) throws GitException {
    String content = readHeadFile(path.resolve("HEAD"));
    if (content == null) return null;

    String prefix = "ref: ";
    Branch branch;
    // For example, "ref: refs/heads/main" parses "refs/heads/main". Any other content goes through
    // readHead.
    if (content.startsWith(prefix)) {
      branch = Branch.parse(content.substring(prefix.length()));
    }
    else {
      branch = readHead(content, path, config);
    }
    return branch;
  }

  /**
   * Returns the file's first line, or null when there is no text or it yields no lines.
   */
  @Nullable
  private static String readHeadFile(Path path) throws GitException {
    String text = HeadReader.readText(path);
    if (text == null) return null;

    List lines = StringUtil.split(text, false);
    return lines.size() > 0 ? (String)lines.getFirst() : null;
  }
}
