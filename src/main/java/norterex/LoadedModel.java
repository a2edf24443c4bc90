package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository as it was read when it was opened or refreshed: its config, refs, HEAD, submodules and
 * the operation in progress.
 */
final class LoadedModel implements RepoPaths, RefreshEntry {
    /**
     * Used by read and readCommit to report unreadable configuration and missing commits as
     * warnings, so that these problems never abort the load.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.model");
    // Where git-appraise keeps its distributed reviews.
    private static final Branch REVIEWS_REF = Branch.of(Branch.R_NOTES + "devtools/reviews");

    @NotNull private final Path path;
    /**
     * The git directory in read; in missing it is only the path with ".git" appended, whether or
     * not that exists.
     */
    @NotNull private final Path directory;
    @NotNull private final String name;
    @NotNull private final RepoState state;
    @NotNull private final Config config;
    /**
     * Null only for models built by missing.
     */
    @Nullable private final ConfigFile configFile;
    @Nullable private final RepositoryOptions configSource;
    /**
     * Set when AiConfig.load or NoteConfigs.load failed in read; the fields whose load did not
     * finish then keep their empty defaults.
     */
    @Nullable private final ConfigException configException;
    @NotNull private final AiConfig aiConfig;
    @NotNull private final BranchPrefixes branchPrefixes;
    @NotNull private final RepoRefState refState;
    @NotNull private final Submodules submodules;
    @NotNull private final ObjectIdFactory objectIdFactory;
    @Nullable private final Branch currentBranch;
    /**
     * Null when HEAD is unborn or its commit object is missing.
     */
    @Nullable private final CommitInfo4 headInfo;
    /**
     * The parents of the next commit: HEAD first, then any merge heads.
     */
    @NotNull private final PendingCommit commit;
    /**
     * Parsed from norterex.limitCommit; null when the key is unset or fromStringOrNull yields
     * null.
     */
    @Nullable private final ObjectId limitCommit;
    private final boolean lfsEnabled;
    /**
     * Derived from the repository's operation state: NORMAL, MERGING or LIMITED.
     */
    @NotNull private final OperationState selectionKind;
    @NotNull private final DiffStats diffStats;
    @NotNull private final NoteConfigs notes;
    @Nullable private final ReviewInfo reviewInfo;
    @Nullable private final RebaseState rebaseState;
    @NotNull private final List<NamedRevision> stashes;
    /**
     * Commits reached from the HEAD reflog but from no ref, as computed by readLostHeads.
     */
    @NotNull private final Set<ObjectId> lostHeads;

    /** Reads the model of the repository that {@code repository} has open. */
    @NotNull
    static LoadedModel read(@NotNull Path path, @NotNull PooledRepository repository, @Nullable ObjectIdFactory idFactory) throws GitException {
        // Comes before the getters below, which all read from the open repository.
        repository.ensureOpen();
        final Repository2 storage = repository.getRepository();
        final GitConfigLocations options = repository.getOptions();
        final GitConfig config = repository.getConfig();
        final Path gitDir = repository.getGitDir();
        final Path commonDir = storage.getCommonDir();
        final ObjectIdFactory ids = idFactory != null ? idFactory : repository.getIdFactory();
        final RepoRefState refState = RepoRefState.read(storage, true);
        final RemoteInfo remoteInfo = refState.getRefTable();

        // Defaults kept on failure; since both loads share one try, a failing NoteConfigs.load
        // leaves notes empty but keeps the AiConfig that already loaded.
        ConfigException configException = null;
        AiConfig aiConfig = AiConfig.EMPTY;
        NoteConfigs notes = NoteConfigs.of(new LinkedHashMap<>());
        try {
            aiConfig = AiConfig.load(config, () -> gitDir);
            notes = NoteConfigs.load(config, refState.getRefDatabase());
        } catch (ConfigException e) {
            LOG.warn("Could not read the configuration of " + path + ": " + e.getMessage());
            configException = e;
        }

        final ObjectId headId = refState.getHeadId();
        // Wrapped in an ArrayList because List.of is unmodifiable and addAll follows; with an
        // unborn HEAD the list holds only the merge heads.
        final List<ObjectId> parents = new ArrayList<>(headId != null ? List.of(headId) : List.of());
        parents.addAll((List<ObjectId>) storage.getMergeHeads(false));
        // Section "norterex", no subsection, key "limitCommit".
        final String limit = config.findValue("norterex", null, "limitCommit");
        final StateType operation = repository.getState();
        // Operation mapping: no operation or bisecting gives NORMAL, merging gives MERGING and
        // every other state gives LIMITED. LFS counts as enabled when the config has a filter
        // "lfs" subsection or the common directory holds an "lfs" directory. Submodules are loaded
        // only when there is a working tree.
        return new LoadedModel(path, gitDir, repository.getName(), repository.isBare() ? RepoState.BARE : RepoState.LOADED,
                config, ConfigFile.forGitDir(commonDir, options), options, configException, aiConfig,
                BranchPrefixes.create(repository), refState,
                repository.hasWorkingTree() ? Submodules.load(WorkingTree.fromRepository(repository), null) : Submodules.empty(),
                ids, repository.getCurrentBranch(), headId != null ? readCommit(repository, headId) : null, new PendingCommit(parents),
                limit != null ? ids.fromStringOrNull(limit) : null,
                config.hasSubsection("filter", "lfs") || Files.isDirectory(commonDir.resolve("lfs")),
                operation == null || operation == StateType.BISECTING ? OperationState.NORMAL
                        : operation == StateType.MERGING ? OperationState.MERGING : OperationState.LIMITED,
                DiffStats.of(storage, remoteInfo), notes, readReview(repository, refState), RebaseState.read(storage),
                (List<NamedRevision>) BranchListing.listStashes(storage), readLostHeads(storage, refState));
    }

    /** The model of a repository at {@code path} that could not be opened; only the user's configuration is known. */
    @NotNull
    static LoadedModel missing(@NotNull Path path, @NotNull GitConfigLocations options) {
        // getFileName is null for a root path such as "/", so the name falls back to the whole
        // path string.
        final Path name = path.getFileName();
        final ConfigFile config = ConfigFile.loadAll(options);
        // No repository is open, so the ids default to SHA-1 and the refs, submodules, stashes and
        // lost heads are all empty.
        return new LoadedModel(path, path.resolve(".git"), name != null ? name.toString() : path.toString(), RepoState.MISSING,
                config, null, options, null, AiConfig.EMPTY, BranchPrefixes.fromConfig(config), RepoRefState.createEmpty(),
                Submodules.empty(), ObjectIdFactory.SHA1, null, null, new PendingCommit(List.of()), null, false, OperationState.NORMAL, DiffStats.empty(),
                NoteConfigs.of(new LinkedHashMap<>()), null, null, List.of(), Set.of());
    }

    /**
     * Turns a missing commit into null with a warning, so that a dangling HEAD or reviews ref
     * leaves only headInfo or reviewInfo empty.
     */
    @Nullable
    private static CommitInfo4 readCommit(@NotNull PooledRepository repository, @NotNull ObjectId id) {
        try {
            return repository.readCommit(id);
        } catch (MissingObjectException e) {
            LOG.warn("Missing commit " + id + " in " + repository + ": " + e.getMessage());
            return null;
        }
    }

    @Nullable
    private static ReviewInfo readReview(@NotNull PooledRepository repository, @NotNull RepoRefState refState) {
        // The reviews notes ref; absent ref or missing commit both give no ReviewInfo.
        final ObjectId id = refState.getRefDatabase().getObjectId(REVIEWS_REF);
        final CommitInfo4 commit = id != null ? readCommit(repository, id) : null;
        // The commit time is scaled by 1000, so a time of 1500 becomes 1500000.
        return commit != null ? new ReviewInfo(commit.getCommitTime() * 1000) : null;
    }

    /** The commits HEAD pointed to that no ref reaches any more. */
    @NotNull
    private static Set<ObjectId> readLostHeads(@NotNull Repository2 storage, @NotNull RepoRefState refState) {
        // The current ref targets; any reflog entry pointing at one of them is not a candidate.
        final Set<ObjectId> heads = refState.getHeads();
        final Set<ObjectId> lost = new LinkedHashSet<>();
        long oldest = Long.MAX_VALUE;
        // First pass: every commit HEAD pointed to that no ref points to directly becomes a
        // candidate, and oldest tracks the earliest commit time among them.
        for (ReflogEntry entry : (List<ReflogEntry>) storage.readReflog("HEAD", false)) {
            final ObjectId id = entry.getNewId();
            final CommitStructure commit = id != null && !heads.contains(id) ? peelCommit(storage, id) : null;
            // lost.add is false for a repeated reflog id, so each candidate's time is counted
            // once.
            if (commit != null && lost.add(id)) {
                oldest = Math.min(oldest, commit.getTime());
            }
        }
        // the refs' history back to the oldest of them, a day earlier for clocks that differ
        final Set<ObjectId> seen = new HashSet<>();
        // Second pass: a breadth-first walk back from the refs that removes every candidate it
        // meets.
        final Deque<ObjectId> pending = new ArrayDeque<>(heads);
        // Stops as soon as no candidates remain, so a common case with nothing lost walks no
        // history.
        while (!lost.isEmpty() && !pending.isEmpty()) {
            final ObjectId id = pending.poll();
            // seen keeps a commit reached through several children from being peeled and expanded
            // twice; unreadable ids give null and are skipped.
            final CommitStructure commit = seen.add(id) ? peelCommit(storage, id) : null;
            // Commits older than a day before the oldest candidate are neither cleared nor
            // expanded; with oldest at 100000, the walk stops below 13600, since 100000 - 86400 =
            // 13600.
            if (commit != null && commit.getTime() >= oldest - 24 * 60 * 60) {
                // Removes by the peeled commit's id, which differs from the queued id when a tag
                // was peeled.
                lost.remove(commit.getId());
                pending.addAll(commit.getParents());
            }
        }
        // What remains was not reached within the walked window of history.
        return lost;
    }

    /** The commit {@code id} names, also through a tag; null where it is missing or no commit. */
    @Nullable
    private static CommitStructure peelCommit(@NotNull Repository2 storage, @NotNull ObjectId id) {
        // Null on RefException, so readLostHeads simply skips such ids.
        try {
            return storage.getCommit(id);
        } catch (RefException e) {
            return null;
        }
    }

    /**
     * Stores the values as given; the lists and sets are not copied here.
     */
    private LoadedModel(@NotNull Path path, @NotNull Path directory, @NotNull String name, @NotNull RepoState state,
                        @NotNull Config config, @Nullable ConfigFile configFile, @Nullable RepositoryOptions configSource,
                        @Nullable ConfigException configException, @NotNull AiConfig aiConfig, @NotNull BranchPrefixes branchPrefixes,
                        @NotNull RepoRefState refState, @NotNull Submodules submodules, @NotNull ObjectIdFactory objectIdFactory,
                        @Nullable Branch currentBranch, @Nullable CommitInfo4 headInfo, @NotNull PendingCommit commit, @Nullable ObjectId limitCommit,
                        boolean lfsEnabled, @NotNull OperationState selectionKind, @NotNull DiffStats diffStats,
                        @NotNull NoteConfigs notes, @Nullable ReviewInfo reviewInfo, @Nullable RebaseState rebaseState,
                        @NotNull List<NamedRevision> stashes, @NotNull Set<ObjectId> lostHeads) {
        this.path = path;
        this.directory = directory;
        this.name = name;
        this.state = state;
        this.config = config;
        this.configFile = configFile;
        this.configSource = configSource;
        this.configException = configException;
        this.aiConfig = aiConfig;
        this.branchPrefixes = branchPrefixes;
        this.refState = refState;
        this.submodules = submodules;
        this.objectIdFactory = objectIdFactory;
        this.currentBranch = currentBranch;
        this.headInfo = headInfo;
        this.commit = commit;
        this.limitCommit = limitCommit;
        this.lfsEnabled = lfsEnabled;
        this.selectionKind = selectionKind;
        this.diffStats = diffStats;
        this.notes = notes;
        this.reviewInfo = reviewInfo;
        this.rebaseState = rebaseState;
        this.stashes = stashes;
        this.lostHeads = lostHeads;
    }

    @NotNull
    @Override
    public Path getPath() {
        return path;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    @Override
    public RepoState getState() {
        return state;
    }

    @NotNull
    @Override
    public Config getConfig() {
        return config;
    }

    @Nullable
    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Nullable
    @Override
    public RepositoryOptions getConfigSource() {
        return configSource;
    }

    @Nullable
    @Override
    public ConfigException getConfigException() {
        return configException;
    }

    @NotNull
    @Override
    public AiConfig getAiConfig() {
        return aiConfig;
    }

    @NotNull
    @Override
    public BranchPrefixes getBranchPrefixes() {
        return branchPrefixes;
    }

    @NotNull
    @Override
    public RepoRefState getRefState() {
        return refState;
    }

    @NotNull
    @Override
    public RemoteInfo getRemoteInfo() {
        // Read from the ref state on every call, so it always matches getRefState.
        return refState.getRefTable();
    }

    @NotNull
    @Override
    public Submodules getSubmodules() {
        return submodules;
    }

    @NotNull
    @Override
    public ObjectIdFactory getObjectIdFactory() {
        return objectIdFactory;
    }

    @Nullable
    @Override
    public Branch getCurrentBranch() {
        return currentBranch;
    }

    @Nullable
    @Override
    public ObjectId getHeadId() {
        // Taken from the ref state rather than headInfo, so it is set even when the HEAD commit
        // could not be read.
        return refState.getHeadId();
    }

    @Nullable
    @Override
    public CommitInfo4 getHeadInfo() {
        return headInfo;
    }

    @NotNull
    @Override
    public PendingCommit getCommit() {
        return commit;
    }

    @Nullable
    @Override
    public ObjectId getLimitCommit() {
        return limitCommit;
    }

    @Nullable
    @Override
    public Worktree getWorktree() {
        // Comes from the ref state's auxiliary state; null where that has none.
        return refState.getAuxState();
    }

    @Override
    public boolean isLfsEnabled() {
        return lfsEnabled;
    }

    @NotNull
    @Override
    public OperationState getSelectionKind() {
        return selectionKind;
    }

    @NotNull
    @Override
    public DiffStats getDiffStats() {
        return diffStats;
    }

    @NotNull
    @Override
    public NoteConfigs getNotes() {
        return notes;
    }

    @Nullable
    @Override
    public ReviewInfo getReviewInfo() {
        return reviewInfo;
    }

    @Nullable
    @Override
    public RebaseState getRebaseState() {
        return rebaseState;
    }

    @NotNull
    @Override
    public List<NamedRevision> getStashes() {
        return stashes;
    }

    @NotNull
    @Override
    public Set<ObjectId> getLostHeads() {
        return lostHeads;
    }

    @Override
    public String toString() {
        // E.g. "/work/repo (LOADED)".
        return path + " (" + state + ")";
    }

    /** The model is the root entry of the refresh of its own working tree. */
    @NotNull
    @Override
    public ContextRef getFilePath() {
        // Always ROOT, whichever path the model has.
        return ContextRef.ROOT;
    }
}
