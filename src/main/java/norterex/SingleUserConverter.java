/*
 * Makes a copy of a Git repository in which every commit's author and committer carry one given
 * name and email. convertToSingleUser validates the target and fills a missing name or email from
 * git's user config. It then copies the source tree with DirectoryCopyVisitor. rewriteCommits
 * recreates each commit in parent-first order from topologicalCommits and moves refs to the new
 * ids. Finally, gc and pack-refs run on the target.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleUserConverter {
  /**
   * Also used by DirectoryCopyVisitor to log each copied directory.
   */
  static final Logger LOG = LoggerFactory.getLogger("norterex.hobby.convertRepositoryToSingleUser");

  public static void convertToSingleUser(@NotNull Path sourceRepository, @NotNull Path targetRepository, @Nullable String name, @Nullable String email, @NotNull GitClient git) throws GitException {
    // Both checks run before anything is written, so a failure here leaves the disk untouched.
    if (Objects.equals(sourceRepository, targetRepository)) {
      throw new GitException("Target directory '" + targetRepository + "' must be different from source directory '" + sourceRepository + "'.");
    }
    if (Files.exists(targetRepository)) {
      throw new GitException("Target directory '" + targetRepository + "' already exists.");
    }

    final StoredConfig gitConfig = ConfigLoader.load(git.getConfig(), false);
    // An explicit name or email wins. Only a null one is looked up in the config, and a missing
    // value aborts.
    if (name == null) {
      name = gitConfig.getString("user", null, "name");
      if (name == null) {
        throw new GitException("Could not determine user.name from " + gitConfig.getSource());
      }
    }
    if (email == null) {
      email = gitConfig.getString("user", null, "email");
      if (email == null) {
        throw new GitException("Could not determine user.email from " + gitConfig.getSource());
      }
    }

    try {
      Files.createDirectory(targetRepository);
      copyDirectory(sourceRepository, targetRepository);
    }
    catch (IOException e) {
      throw new GitException(e);
    }

    LOG.info("Converting repository '" + sourceRepository + "' to '" + targetRepository + "' using name '" + name + "' and email '" + email + "'");

    // All rewriting happens in the copy. The source repository is only read while it is copied.
    rewriteCommits(targetRepository, name, email, git);
    runGit(targetRepository, new PathList("gc"), git);
    runGit(targetRepository, new PathList("pack-refs"), git);
  }

  private static void rewriteCommits(@NotNull Path repositoryDirectory, @NotNull String name, @NotNull String email, @NotNull GitClient git) throws GitException {
    try (Repository2 repository = Repository2.openGitDir(repositoryDirectory, git.getConfig())) {
      final NoteRefs noteRefs = NoteRefs.load(repository, false);

      // signed tags cannot be rewritten
      final Set branches = noteRefs.getRefs();
      // Every tag is checked before the first commit is written, so a signed tag aborts the
      // conversion with no ref moved.
      for (Branch branch : (Set<Branch>) branches) {
        if (branch.isTag()) {
          if (NoteKey.isSigned(noteRefs.getTagObject(branch))) {
            throw new GitException("Signed tag '" + branch.getName() + "' can't be converted.");
          }
        }
      }

      // map: objectId -> [Branch]
      final Map<ObjectId, List> branchesMap = new HashMap<>();
      ((Set<Branch>) branches).forEach(branch -> branchesMap.computeIfAbsent(noteRefs.getObjectId(branch), k -> new ArrayList<>()).add(branch));

      final List<ObjectId> commits = topologicalCommits(repository, noteRefs);

      // map old -> new
      final Map<ObjectId, ObjectId> commitMap = new HashMap<>();
      for (ObjectId commit : commits) {
        LOG.info("Processing commit '" + commit + "'");

        final CommitInfo4 commitInfo = repository.readTree(commit);

        PersonIdent authorIdent = remapIdentity(name, email, commitInfo.getAuthor());
        PersonIdent committerIdent = remapIdentity(name, email, commitInfo.getCommitter());

        final List<ObjectId> parents = new ArrayList<>();
        // Parents precede their children in the topological order, so their new ids are already in
        // commitMap.
        for (ObjectId parent : commitInfo.getParents()) {
          final ObjectId remappedParent = commitMap.get(parent);
          Assertions.assertNotNull(remappedParent);
          parents.add(remappedParent);
        }

        // Tree, parent order, message and timestamps are kept. Only names and emails change, which
        // gives the commit a new id.
        final ObjectId newCommit = repository.writeCommit(commitInfo.getTreeId(), parents, authorIdent, committerIdent, commitInfo.getMessage());

        final ObjectId oldCommit = commitInfo.getId();
        commitMap.put(oldCommit, newCommit);

        final List refs = branchesMap.get(oldCommit);
        if (refs != null) {
          for (Branch ref : (List<Branch>)refs) {
            // Runs git update-ref -m <message> <full ref name> <new id>.
            final PathList update = new PathList("update-ref");
            update.add("-m");
            update.add("NorteRex Repository Conversion");
            update.add(ref.getFullName());
            update.add(newCommit.name());
            runGit(repositoryDirectory, update, git);
          }
        }
      }
    }
  }

  @Nullable
  private static PersonIdent remapIdentity(@NotNull String name, @NotNull String email, @Nullable PersonIdent original) {
    // Keeps the original timestamp and time zone. A missing identity stays null.
    return (original != null)
           ? PersonIdent.create(name, email, original.getTimestamp(), original.getTimeZone())
           : null;
  }

  private static void runGit(@NotNull Path dir, @NotNull PathList args, @NotNull GitClient git) throws GitException {
    // Uses the current process's standard output, error and input streams, with CancelToken.NONE
    // and the default charset.
    git.execute(args, dir, System.out, System.err, System.in, null, CancelToken.NONE, Charsets.DEFAULT);
  }

  // orders all reachable commits so that parents come before their children
  @NotNull
  private static List<ObjectId> topologicalCommits(Repository2 repository, NoteRefs noteRefs) throws MissingObjectException {
    // First pass: a breadth-first walk from every referenced id that records parent and child
    // edges. visited skips commits reached by more than one path.
    final Map<ObjectId, Set<ObjectId>> childToParent = new HashMap<>();
    final Map<ObjectId, Set<ObjectId>> parentToChild = new HashMap<>();
    final List<ObjectId> queue = new ArrayList<>(noteRefs.getReferencedIds());
    final Set<ObjectId> visited = new HashSet<>();
    while (!queue.isEmpty()) {
      final ObjectId id = queue.removeFirst();
      if (!visited.add(id)) {
        continue;
      }

      final CommitStructure commit = repository.getCommit(id);
      final Set<ObjectId> parents = childToParent.computeIfAbsent(id, k -> new HashSet<>());
      for (ObjectId parent : commit.getParents()) {
        parents.add(parent);
        parentToChild.computeIfAbsent(parent, k -> new HashSet<>()).add(id);
        queue.add(parent);
      }
    }

    Assertions.assertTrue(childToParent.keySet().equals(visited));

    // Second pass: start from commits with no parents, and release a child once all its parents
    // have been emitted. For A as root, B on A, and C on A and B: A comes first, B becomes ready,
    // and C waits for B, so the result is A, B, C.
    final List<ObjectId> ready = new ArrayList<>();
    for (ObjectId id : childToParent.keySet()) {
      if (childToParent.get(id).isEmpty()) {
        ready.add(id);
      }
    }

    final List<ObjectId> result = new ArrayList<>();
    while (!ready.isEmpty()) {
      final ObjectId id = ready.removeFirst();

      result.add(id);

      final Set<ObjectId> children = parentToChild.remove(id);
      if (children != null) {
        for (ObjectId child : children) {
          final Set parents = childToParent.get(child);
          parents.remove(id);
          if (parents.isEmpty()) {
            ready.add(child);
          }
        }
      }
    }

    // An empty map means every parent's child set was consumed, so every recorded parent was
    // emitted.
    Assertions.assertTrue(parentToChild.isEmpty());

    return result;
  }

  private static void copyDirectory(@Nullable final Path sourceDirectory, final Path targetDirectory) throws IOException {
    // A null, missing or non-directory source copies nothing and returns without error.
    if (sourceDirectory == null || !Files.exists(sourceDirectory) || !Files.isDirectory(sourceDirectory)) {
      return;
    }

    Files.walkFileTree(sourceDirectory, new DirectoryCopyVisitor(sourceDirectory, targetDirectory));
  }
}
