/*
 * Represents one repository as a tab whose refresh runs git several times. It runs status,
 * submodule status when the model has submodules, LFS locks and file listing when LFS is on,
 * ls-files for skip-worktree and tracked paths, and a count of commits ahead of the upstream. The
 * parsed files, the loaded model and the LFS problem flag are published through volatile fields
 * that are replaced whole, so readers see either the old list or the new one. Each refresh also
 * registers the model and stores a TabState for the repository, carrying over the previous commit
 * net. visitNodes and the stored status object then serve these results.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * A repository opened in the working tree window; a refresh reads its model and the status of its files.
 */
class OpenRepositoryTab implements RepositoryTab {
    @NotNull
    private final FileStatus repository;
    /**
     * Holds at most the one model of the last refresh, and stays empty until a refresh has
     * succeeded.
     */
    private volatile List<RefreshEntry> entries = List.of();
    /**
     * The file entries of the last successful refresh, shared with the stored status object.
     */
    volatile List<WorkingTreeFile> files = List.of();
    /** The LFS problem states the last refresh found, e.g. files that are still LFS pointers. */
    volatile Set<LfsExpectation> problemStates = Set.of();

    OpenRepositoryTab(@NotNull FileStatus repository) {
        this.repository = repository;
    }

    @NotNull
    @Override
    public Collection<FileStatus> getRepositories() {
        return List.of(repository);
    }

    @Nullable
    @Override
    public TabState getState(@NotNull FileStatus repository) {
        // Looks up the state that a refresh stored for the given repository; it is null until one
        // has been stored.
        return TabState.of(repository);
    }

    @NotNull
    @Override
    public Path getPath() {
        return repository.getPath();
    }

    @NotNull
    @Override
    public Path getRoot() {
        return repository.getPath();
    }

    @NotNull
    @Override
    public Collection getEntries() {
        return entries;
    }

    @Override
    public void refreshLocal(@NotNull ClientEnvironmentFactory context, @NotNull ProgressReporter reporter) throws GitException {
        final Path root = repository.getPath();
        // The client is closed when the refresh ends, on failure as well.
        try (GitRepository client = context.createClientEnvironment(repository::getPath)) {
            final LoadedModel model = LoadedModel.read(root, client.openHandle(), null);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Every command gets empty stdin, no credentials and UTF-8. --no-optional-locks keeps
            // status from taking the index lock for its optional write.
            if (client.execute(PathList.of("--no-optional-locks", "status", "--porcelain", "-z"), root, null, out, err, new ByteArrayInputStream(new byte[0]),
                    Credentials.none(), null, Charsets.UTF_8, false) != 0) {
                throw new GitException("git status failed", err.toString(StandardCharsets.UTF_8).trim());
            }
            final List<WorkingTreeFile> read = parseStatus(out.toString(StandardCharsets.UTF_8), model);
            // submodule status runs only when the model lists submodules, and its output replaces
            // their status entries.
            if (!model.getSubmodules().getEntries().isEmpty()) {
                out.reset();
                if (client.execute(PathList.of("submodule", "status"), root, null, out, err, new ByteArrayInputStream(new byte[0]),
                        Credentials.none(), null, Charsets.UTF_8, false) != 0) {
                    throw new GitException("git submodule status failed", err.toString(StandardCharsets.UTF_8).trim());
                }
                addSubmodules(read, out.toString(StandardCharsets.UTF_8), model);
            }
            // Because of the && short circuit, addLfsFiles runs only when LFS is enabled;
            // otherwise problemStates is cleared.
            problemStates = model.isLfsEnabled() && addLfsFiles(read, client, root, model) ? Set.of(LfsExpectation.unexpanded) : Set.of();
            out.reset();
            if (client.execute(PathList.of("ls-files", "-v", "-z"), root, null, out, err, new ByteArrayInputStream(new byte[0]),
                    Credentials.none(), null, Charsets.UTF_8, false) != 0) {
                throw new GitException("git ls-files failed", err.toString(StandardCharsets.UTF_8).trim());
            }
            final String tracked = out.toString(StandardCharsets.UTF_8);
            addSkipWorktreeFiles(read, tracked, model);
            // Each record is a one-character tag, a space and the path. Records of two characters
            // or fewer carry no path and are dropped.
            final List<String> trackedPaths = Arrays.stream(tracked.split("\0")).filter(record -> record.length() > 2).map(record -> record.substring(2)).toList();
            out.reset();
            // without an upstream git fails, then the branch has nothing to push
            final int unpushed = client.execute(PathList.of("rev-list", "--count", "@{upstream}..HEAD"), root, null, out, err, new ByteArrayInputStream(new byte[0]),
                    Credentials.none(), null, Charsets.UTF_8, false) == 0 ? Integer.parseInt(out.toString(StandardCharsets.UTF_8).trim()) : 0;
            // Reached only if every required command succeeded, since a failure throws before
            // files and entries change.
            files = read;
            entries = List.of(model);
            ModelRegistry.register(model);
            final Branch branch = model.getCurrentBranch();
            // getChangeCount reports the unpushed count: rev-list printing '3' gives 3, and the
            // count is 0 when rev-list fails.
            final RepositoryStatus status = new RepositoryStatus() {
                @Nullable
                @Override
                public Branch getBranch() {
                    return branch;
                }

                @Override
                public boolean isLoaded() {
                    return true;
                }

                @Override
                public int getChangeCount() {
                    return unpushed;
                }

                @NotNull
                @Override
                public List<WorkingTreeFile> getFiles() {
                    return read;
                }

                @NotNull
                @Override
                public List<String> getTrackedPaths() {
                    return trackedPaths;
                }
            };
            final TabState old = TabState.of(repository);
            // The previous commit net is carried over, so a status refresh does not drop it.
            final CommitNetBuilder commitNet = old != null ? old.getCommitNet() : null;
            TabState.put(repository, new TabState() {
                @Override
                public RepositoryStatus getStatus() {
                    return status;
                }

                @Override
                public CommitNetBuilder getCommitNet() {
                    return commitNet;
                }
            });
        }
    }

    @Override
    public void refreshLocal(@NotNull Set paths, @NotNull RefreshProvider provider, boolean expanded, @NotNull Cancellable cancellable,
                             @NotNull ClientEnvironmentFactory context, @NotNull ProgressReporter reporter) throws GitException {
        // The paths, provider and expansion flag are ignored; unless cancelled, the whole
        // repository is refreshed.
        if (!cancellable.isCancelled()) {
            refreshLocal(context, reporter);
        }
    }

    @NotNull
    @Override
    public RefreshSettings getSettings() {
        return GitClient::getHome;
    }

    @NotNull
    @Override
    public WatchedRoots getScope() {
        return () -> Set.of(repository.getPath());
    }

    @Override
    public void visitNodes(@NotNull ContextRef path, @NotNull StatusVisitor visitor, @NotNull NodeFilters filter) {
        // entries holds at most one model, so at most one visit happens, and all files go to it,
        // split by the filter.
        for (RefreshEntry entry : entries) {
            if (!Objects.equals(entry.getFilePath(), path)) {
                continue;
            }
            final List<WorkingTreeFile> accepted = new ArrayList<>();
            final List<WorkingTreeFile> others = new ArrayList<>();
            for (WorkingTreeFile file : files) {
                (filter.accepts(file) ? accepted : others).add(file);
            }
            visitor.visit(new StatusNode(entry), accepted, others, null);
        }
    }

    @NotNull
    @Override
    public Set getTargets() {
        return Set.of(repository.getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // Runs a full refresh without progress reports and always returns null.
        refreshLocal(factory, ProgressReporter.NONE);
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OpenRepositoryTab other && other.repository.equals(repository);
    }

    @Override
    public int hashCode() {
        return repository.hashCode();
    }

    @Override
    public String toString() {
        return repository.getName();
    }

    /** The changed files of {@code git status --porcelain -z}: "XY path", renames followed by their source path. */
    @NotNull
    static List<WorkingTreeFile> parseStatus(@NotNull String output, @NotNull Model model) {
        final List<WorkingTreeFile> result = new ArrayList<>();
        // Example: 'R  new.txt\0old.txt\0 M a.c\0' gives the records 'R  new.txt', 'old.txt' and '
        // M a.c'. The record after a rename, its source, is skipped. Records under four
        // characters, too short for 'XY', a space and a path, are ignored.
        final String[] records = output.split("\0");
        for (int i = 0; i < records.length; i++) {
            final String record = records[i];
            if (record.length() < 4) {
                continue;
            }
            final char index = record.charAt(0);
            final char workTree = record.charAt(1);
            if (index == 'R' || index == 'C') {
                i++;
            }
            // both added or both deleted are unmerged too, as git status lists them
            final boolean unmerged = index == 'U' || workTree == 'U' || index == workTree && (index == 'A' || index == 'D');
            // The path starts after 'XY '. For ' M a.c' the index is NONE and the worktree
            // MODIFIED, while 'UU' or 'AA' make both sides CONFLICTED.
            result.add(new FileEntry(model, ContextRef.of(record.substring(3)), unmerged ? FileState.CONFLICTED : toType(index),
                                     unmerged ? FileState.CONFLICTED : toType(workTree), null, null, NOT_LFS));
        }
        return result;
    }

    /** Gives the submodules their entries: registration and checkout from the model, commit state from {@code git submodule status}. */
    static void addSubmodules(@NotNull List<WorkingTreeFile> files, @NotNull String submoduleStatus, @NotNull Model model) {
        // Each status line is a flag character, then commit and path separated by spaces. For
        // example, '+abc123 lib (heads/main)' maps 'lib' to '+', and ' abc123 lib' maps it to a
        // space.
        final Map<String, Character> flags = new HashMap<>();
        for (String line : submoduleStatus.split("\n")) {
            final String[] parts = line.length() > 1 ? line.substring(1).split(" ") : new String[0];
            if (parts.length > 1) {
                flags.put(parts[1], line.charAt(0));
            }
        }
        // Iterates the model's submodules, not the status lines, so a submodule missing from the
        // output gets a null flag.
        for (Submodule submodule : model.getSubmodules().getEntries()) {
            final String path = submodule.getPath().getPathString();
            final FileEntry change = (FileEntry) files.stream().filter(file -> file.getPathString().equals(path)).findFirst().orElse(null);
            final Path dir = model.getPath().resolve(path);
            final Character flag = flags.get(path);
            // a deactivated submodule keeps its checkout, git lists it as not initialized ('-')
            final SubmoduleState state = Files.exists(dir.resolve(".git")) && (flag == null || flag != '-') ? SubmoduleState.INITIALIZED
                    : submodule.isInIndex() ? SubmoduleState.ACTIVE : SubmoduleState.UNREGISTERED;
            // Without a status entry, both sides count as NONE.
            final FileState indexType = change != null ? change.indexType() : FileState.NONE;
            final FileState wtType = change != null ? change.wtType() : FileState.NONE;
            final EntryType type;
            // A submodule that is not initialized gets its type from its presence. Absent from
            // git's output gives DEFINED_ONLY, no directory gives MISSING, and otherwise it is
            // UNINITIALIZED or DEINITIALIZED depending on whether the index has it.
            if (state != SubmoduleState.INITIALIZED) {
                type = flag == null ? EntryType.DEFINED_ONLY : !Files.isDirectory(dir) ? EntryType.MISSING
                        : submodule.isInIndex() ? EntryType.UNINITIALIZED : EntryType.DEINITIALIZED;
            } else if (indexType == FileState.CONFLICTED) {
                // Checked in order: index conflict, index addition, staged modification, then the
                // '+' flag, which git shows when the checked-out commit differs from the recorded
                // one, and finally the worktree.
                type = EntryType.CONFLICTED;
            } else if (indexType == FileState.ADDED) {
                type = EntryType.ADDED;
            } else if (indexType == FileState.MODIFIED) {
                type = EntryType.COMMIT_CHANGED_STAGED;
            } else if (flag != null && flag == '+') {
                type = EntryType.COMMIT_CHANGED;
            } else {
                type = wtType == FileState.MODIFIED ? EntryType.MODIFIED : EntryType.UNCHANGED;
            }
            // The status entry, if any, is replaced; when there was none, removing null from the
            // list changes nothing.
            files.remove(change);
            files.add(new FileEntry(model, ContextRef.of(path), indexType, wtType, type, state, NOT_LFS));
        }
    }

    /** Lists the files marked skip-worktree ({@code git ls-files -v -z}: "S path"), so that Toggle 'Skip Worktree' can clear the mark. */
    static void addSkipWorktreeFiles(@NotNull List<WorkingTreeFile> files, @NotNull String lsFiles, @NotNull Model model) {
        for (String record : lsFiles.split("\0")) {
            // ls-files -v writes lower case when the file is also assume-unchanged, so the tag is
            // upper-cased before comparing.
            if (record.length() > 2 && Character.toUpperCase(record.charAt(0)) == 'S') {
                files.add(new FileEntry(model, ContextRef.of(record.substring(2)), FileState.NONE, FileState.SKIP_WORKTREE, null, null, NOT_LFS));
            }
        }
    }

    /**
     * Gives the files of Git LFS their locks from {@code git lfs locks}; unchanged ones are listed too, so that they can be locked.
     *
     * @return whether a file of the working tree is still an LFS pointer ({@code git lfs ls-files}: "oid - path")
     */
    static boolean addLfsFiles(@NotNull List<WorkingTreeFile> files, @NotNull GitRepository client, @NotNull Path root, @NotNull Model model) throws GitException {
        final Map<String, String> owners = new HashMap<>();
        // Lock queries use the tracked remote's credentials when one is found, while the file
        // listing runs without any.
        final RefStorage remote = model.getRemotes().getTrackedRemote(true);
        // Only output that parses to a JSON array is read, and each lock maps its path to its
        // owner's name.
        if (JSONValue.parse(lfsOutput(client, root, remote != null ? Credentials.forRemote(remote) : Credentials.none(), "locks", "--json")) instanceof JSONArray locks) {
            for (Object lock : locks) {
                owners.put((String) ((JSONObject) lock).get("path"), (String) ((JSONObject) ((JSONObject) lock).get("owner")).get("name"));
            }
        }
        boolean unexpanded = false;
        for (String line : lfsOutput(client, root, Credentials.none(), "ls-files").split("\n")) {
            // Split into at most three parts so paths with spaces stay whole. For example, '1a2b3c
            // - docs/big file.bin' gives the marker '-' and the path 'docs/big file.bin'.
            final String[] parts = line.split(" ", 3);
            if (parts.length < 3) {
                continue;
            }
            final String path = parts[2];
            // A '-' marker, meaning the file is still a pointer, sets the result; any one such
            // file is enough.
            unexpanded |= parts[1].equals("-");
            final LockInfo lock = new LockInfo(owners.containsKey(path) ? LockState.locked : LockState.unlocked, owners.get(path));
            final FileEntry file = (FileEntry) files.stream().filter(entry -> entry.getPathString().equals(path)).findFirst().orElse(null);
            files.remove(file);
            // An existing entry keeps its states and gains the lock. A file without an entry is
            // added as UNCHANGED so that it can be locked.
            files.add(file != null ? new FileEntry(model, file.path(), file.indexType(), file.wtType(), file.entryType(), file.submoduleState(), lock)
                              : new FileEntry(model, ContextRef.of(path), FileState.NONE, FileState.UNCHANGED, null, null, lock));
        }
        return unexpanded;
    }

    // git lfs fails without a remote that answers, then no file has a lock
    @NotNull
    private static String lfsOutput(@NotNull GitRepository client, @NotNull Path root, @NotNull Credentials credentials, @NotNull String... args) throws GitException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stderr is discarded, and a non-zero exit gives the empty string, from which the callers
        // read no locks and no files.
        return client.execute(PathList.of("lfs", args), root, null, out, new ByteArrayOutputStream(), new ByteArrayInputStream(new byte[0]),
                credentials, null, Charsets.UTF_8, false) == 0 ? out.toString(StandardCharsets.UTF_8) : "";
    }

    @NotNull
    private static FileState toType(char code) {
        // 'C' counts as added and 'R' as STAGED; a space and any other unlisted code give NONE.
        return switch (code) {
            case 'M' -> FileState.MODIFIED;
            case 'T' -> FileState.TYPE_CHANGED;
            case 'A', 'C' -> FileState.ADDED;
            case 'R' -> FileState.STAGED;
            case 'D' -> FileState.REMOVED;
            case 'U' -> FileState.CONFLICTED;
            case '?' -> FileState.UNTRACKED;
            case '!' -> FileState.IGNORED;
            default -> FileState.NONE;
        };
    }

    /**
     * The lock of a file outside LFS, shared by every such entry.
     */
    private static final LockInfo NOT_LFS = new LockInfo(LockState.none, null);

    /** A changed file of the repository as its status lists it. */
    private record FileEntry(@NotNull Model model, @NotNull ContextRef path, @NotNull FileState indexType,
                             @NotNull FileState wtType, @Nullable EntryType entryType,
                             @Nullable SubmoduleState submoduleState, @NotNull LockInfo lock) implements WorkingTreeFile, RepoItem {
        @NotNull
        @Override
        public String getName() {
            return path.getName();
        }

        @NotNull
        @Override
        public String getPathString() {
            return path.getPathString();
        }

        @NotNull
        @Override
        public ContextRef getPath() {
            return path;
        }

        @Nullable
        @Override
        public StatusCode getStatus() {
            // Change types with no case here, such as UNTRACKED or SKIP_WORKTREE, give null.
            return switch (getChangeType()) {
                case NONE, UNCHANGED -> StatusCode.UNMODIFIED;
                case MODIFIED, TYPE_CHANGED -> StatusCode.MODIFIED;
                case ADDED -> StatusCode.ADDED;
                case STAGED -> StatusCode.RENAMED;
                case REMOVED -> StatusCode.REMOVED;
                case CONFLICTED -> StatusCode.CONFLICTED;
                case IGNORED -> StatusCode.IGNORED;
                default -> null;
            };
        }

        @NotNull
        @Override
        public Ref getRef() {
            // A new Ref is built on each call, naming the file's path within the model.
            return new Ref() {
                @NotNull
                @Override
                public Model getModel() {
                    return model;
                }

                @NotNull
                @Override
                public String getName() {
                    return path.getName();
                }

                @NotNull
                @Override
                public RepoRef getRepo() {
                    return model;
                }

                @NotNull
                @Override
                public ContextRef getPath() {
                    return path;
                }
            };
        }

        @Override
        public FileState getChangeType() {
            // The worktree state wins when it is set. For example, index ADDED with worktree
            // MODIFIED gives MODIFIED, and index ADDED alone gives ADDED.
            return wtType != FileState.NONE ? wtType : indexType;
        }

        @Override
        public FileState getWtType() {
            return wtType;
        }

        @Override
        public FileState getIndexType() {
            return indexType;
        }

        @Override
        public EntryType getEntryType() {
            return entryType;
        }

        @Override
        public SubmoduleState getState() {
            // An explicit state from addSubmodules wins; otherwise the state is derived from the
            // change type. A removal is 'missing' when the worktree lost the file and 'removed'
            // when only the index has it.
            return submoduleState != null ? submoduleState : switch (getChangeType()) {
                case MODIFIED, TYPE_CHANGED -> SubmoduleState.modified;
                case ADDED -> SubmoduleState.added;
                case REMOVED -> wtType == FileState.REMOVED ? SubmoduleState.missing : SubmoduleState.removed;
                case CONFLICTED -> SubmoduleState.conflict;
                default -> null;
            };
        }

        @NotNull
        @Override
        public LockInfo getLock() {
            return lock;
        }
    }
}
