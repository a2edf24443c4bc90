/*
 * Stages working-tree changes by building git argument lists and passing them to the inherited
 * runners. stage() walks the tree from the repository root with an AddFileVisitor that shares
 * several sets with it, then rechecks leftover paths on disk against core.ignorecase. It finally
 * runs up to three git commands, one for each non-empty group, and gives each its own slice of the
 * progress range.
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

public class AddCommand extends PathspecCommand {

    @NotNull
    private final OpenedRepository repoState;

    /**
     * The opened repository is kept only so stage() can read core.ignorecase; the context and ref
     * database go to the superclass.
     */
    public AddCommand(@NotNull GitCommandContext context, @NotNull OpenedRepository repoState, @NotNull RefDatabase refDatabase) {
        super(context, refDatabase);
        this.repoState = repoState;
    }

    public void addAll(boolean all, @NotNull OutputMode output) throws GitException {
        final PathList execArgs = new PathList("add");
        // --all also stages new and deleted files under the pathspec, while --update touches only
        // paths git already tracks; the "--" keeps "." from being read as an option or revision.
        if (all) {
            execArgs.add("--all");
        } else {
            execArgs.add("--update");
        }
        execArgs.add("--");
        execArgs.add(".");

        runCommand(execArgs, output);
    }

    /** Packs the loose objects of the repository; a full repack also recomputes the deltas of the packed ones. */
    public void repack(boolean full, @NotNull OutputMode output) throws GitException {
        final PathList execArgs = new PathList("repack");
        execArgs.add("-a");
        execArgs.add("-d");
        if (full) {
            execArgs.add("-f");
        }
        runCommand(execArgs, output);
    }

    public void stage(List origin, boolean ignoreErrors, boolean updateIndex, @NotNull OutputMode output, Progress progress) throws GitException {
        final RepoRef repoPath = getRepo();

        // collect all parent directories; the tree walk only descends into these
        final Set indexedFiles = new HashSet<>();
        // Climbing stops at the first parent already recorded, because its ancestors were added
        // when it was; e.g. for a/b/x then a/b/y, the second walk halts at a/b.
        for (final Object o : origin) {
            for (ContextRef parent = ((ContextRef) o).getParent(); parent != null; parent = parent.getParent()) {
                if (!indexedFiles.add(parent)) {
                    break;
                }
            }
        }
        final Set missingFiles = new HashSet<>();
        final Set symlinks = new HashSet<>();

        final Set addFiles;
        final Set removeFiles;

        final Path repoZero;
        try {
            repoZero = NioFiles.toPath(repoPath.getRoot());
        } catch (IOException e1) {
            throw new GitException(e1);
        }

        LOG.info("Files to process: " + Lists.join((Collection) origin, PathNodeOrder.BY_PATH));

        // all files that should be processed
        final Set unhandledFiles = new HashSet(origin);
        // will remove all files that are handled
        final Set unhandledRemoved = new HashSet(origin);

        try {
            // The visitor gets the parent set to limit its walk, plus the shared sets it fills or
            // drains; their contents after this call drive every later step.
            Files.walkFileTree(repoZero, new AddFileVisitor(this, repoZero, indexedFiles, output, unhandledFiles, missingFiles, symlinks, unhandledRemoved));
        } catch (IOException e) {
            throw new GitException(e);
        }

        final boolean ignoreCase = OpenedRepository.getBoolean(repoState.getSettings(), "core", "ignorecase", false);
        if (unhandledRemoved.size() > 0) {
            // existing paths left here could differ in case
            for (final Object o : new ArrayList(unhandledRemoved)) {
                final ContextRef entry = (ContextRef) o;
                try {
                    if (NioFiles.exists(NioFiles.resolve(repoZero, entry.getRelativePath()))) {
                        // With case-insensitive names such a leftover path is still queued for
                        // adding; either way it no longer counts as removed.
                        if (ignoreCase) {
                            missingFiles.add(entry);
                        }
                        unhandledRemoved.remove(entry);
                    }
                } catch (IOException e) {
                    throw new GitException(e);
                }

            }
        }

        if (missingFiles.size() > 0) {
            LOG.info("Files to add: " + Lists.join(missingFiles, PathNodeOrder.BY_PATH));
        }
        if (unhandledRemoved.size() > 0) {
            LOG.info("Missing files: " + Lists.join(unhandledRemoved, PathNodeOrder.BY_PATH));
        }
        addFiles = missingFiles;
        removeFiles = new HashSet();
        final Set removeSymlinks = new HashSet();
        // Leftover paths become removals only when updateIndex is set; otherwise both removal sets
        // stay empty and only the add step can run.
        if (updateIndex) {
            for (final Object o1 : unhandledRemoved) {
                final Path rm = repoZero.resolve(((ContextRef) o1).getRelativePath());
                try {
                    // A path that exists again aborts the whole stage; without ignoreCase it
                    // counts only if rescanning it with on-disk case yields an equal entry.
                    if (NioFiles.exists(rm) && (ignoreCase || Objects.equals(o1, resolveCase(repoZero, (ContextRef) o1)))) {
                        throw new GitException("Missing file '" + ((ContextRef) o1).displayName() + "' is present again.",
                            "You have invoked a Stage on at least one missing file, which is now present again in the working tree. " +
                            "Usually, this indicates concurrent file system changes while the Stage operation was in progress. " +
                            "If this is not the case and you can reliably reproduce this problem, please let us know.");
                    }
                    // missingFiles is passed as classify's add set, so a path below a symlink that
                    // is itself being added is skipped.
                    classify((ContextRef) o1, symlinks, missingFiles, removeFiles, removeSymlinks);
                } catch (IOException e) {
                    throw new GitException(e);
                }
            }
        }
        if (removeFiles.size() > 0) {
            LOG.info("Files to remove: " + Lists.join(removeFiles, PathNodeOrder.BY_PATH));
        }
        if (removeSymlinks.size() > 0) {
            LOG.info("Symlinks to remove: " + Lists.join(removeSymlinks, PathNodeOrder.BY_PATH));
        }
        // steps counts the non-empty groups so progress is split among them; e.g. files to add
        // plus symlinks to remove gives steps = 2, with indexes 0 and 1.
        int steps = 0;
        if (addFiles.size() > 0) {
            steps++;
        }
        if (removeFiles.size() > 0) {
            steps++;
        }
        if (removeSymlinks.size() > 0) {
            steps++;
        }
        int step = 0;
        if (addFiles.size() > 0) {
            final PathList execArgs = new PathList("add");
            if (ignoreErrors) {
                execArgs.add("--force");
            }
            runPathspec(execArgs, Lists.join(addFiles, PathNodeOrder.BY_PATH), output, ProgressRanges.subRange(progress, step++, steps));
        }
        if (removeFiles.size() > 0) {
            runPathspec(new PathList("rm"), Lists.join(removeFiles, PathNodeOrder.BY_PATH), output, ProgressRanges.subRange(progress, step++, steps));
        }
        if (removeSymlinks.size() > 0) {
            // rm --cached drops the entries from the index only; step is not incremented because
            // no group follows.
            runPathspec(PathList.of("rm", "--cached"), Lists.join(removeSymlinks, PathNodeOrder.BY_PATH), output, ProgressRanges.subRange(progress, step, steps));
        }
    }

    /**
     * Walks from the path up through its parents: a symlink ancestor that is also being added ends
     * it with nothing recorded, otherwise any symlink ancestor sends it to removeSymlinks, and
     * none sends it to removeFiles.
     */
    private static void classify(ContextRef path, Set symlinks, Set addFiles, Set removeFiles, Set removeSymlinks) {
        // resolve the path into its elements
        boolean underSymlink = false;
        for (ContextRef elem = path; elem != null; elem = elem.getParent()) {
            if (symlinks.contains(elem)) {
                underSymlink = true;
                if (addFiles.contains(elem)) {
                    return;
                }
            }
        }
        if (underSymlink) {
            removeSymlinks.add(path);
            return;
        }
        removeFiles.add(path);
    }

  /**
   * Rebuilds the entry from its path relative to the root through PathNodeFactory; when that gives
   * null, logs a warning and returns the entry unchanged.
   */
  private static ContextRef resolveCase(@NotNull Path zero, @NotNull ContextRef entry) {
        final ContextRef getCorrectCase = PathNodeFactory.create(zero, Streams.relativePath(zero.resolve(entry.getRelativePath()), zero));
        if (getCorrectCase != null) {
            return getCorrectCase;
        }
        LOG.warn("Could not scan path with correct case: " + entry + ", root=" + zero);
        return entry;
    }
}
