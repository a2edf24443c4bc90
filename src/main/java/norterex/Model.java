package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded state of a repository: where it is, its configuration, refs, HEAD and worktree.
 */
public interface Model extends RepoRef, JobTarget {

    /** Reads the model of the repository at {@code root} that {@code repository} has open. */
    @NotNull
    static Model create(@NotNull Path root, @NotNull PooledRepository repository, @Nullable ObjectIdFactory idFactory) throws GitException {
        return LoadedModel.read(root, repository, idFactory);
    }

    /** The model of a repository that could not be opened. */
    @NotNull
    static Model create(@NotNull Path root, @NotNull GitConfigLocations userConfig) {
        return LoadedModel.missing(root, userConfig);
    }

    /** Reads the model again after the repository changed. */
    @NotNull
    static Model update(@NotNull Model model, @NotNull PooledRepository repository) throws GitException {
        return LoadedModel.read(model.getPath(), repository, model.getObjectIdFactory());
    }

    /** Reads each of the models again from its repository. */
    @NotNull
    static List<Model> resolveAll(@NotNull Set<Model> models, @NotNull ClientEnvironmentFactory environment) throws GitException {
        final List<Model> resolved = new ArrayList<>();
        for (Model model : models) {
            try (GitRepository client = environment.createClientEnvironment(model)) {
                resolved.add(update(model, client.openHandle()));
            }
        }
        return resolved;
    }

    @NotNull
    String getName();

    /** The Git directory. */
    @NotNull
    Path getDirectory();

    @NotNull
    RepoState getState();

    @NotNull
    Config getConfig();

    @NotNull
    default Config getRepoConfig() {
        return getConfig();
    }

    /** The configuration as Git reads it; includes are relative to the Git directory. */
    @NotNull
    default EffectiveConfig getConfigRoot() {
        return this::getDirectory;
    }

    @Nullable
    ConfigFile getConfigFile();

    @Nullable
    RepositoryOptions getConfigSource();

    /** The exception reading the configuration failed with, null if it was read. */
    @Nullable
    ConfigException getConfigException();

    @NotNull
    AiConfig getAiConfig();

    /** Builds links to the Codex agent when the configuration names its environment, else null. */
    @Nullable
    default CodexUrlBuilder getCodexBuilder() {
        return getConfig() instanceof StoredConfig config ? CodexUrlBuilder.load(config) : null;
    }

    @NotNull
    BranchPrefixes getBranchPrefixes();

    @NotNull
    RepoRefState getRefState();

    @NotNull
    default RepoRefState getRepoState() {
        return getRefState();
    }

    @NotNull
    default RepoRefState getRepositoryState() {
        return getRefState();
    }

    @NotNull
    RemoteInfo getRemoteInfo();

    /** The submodules that .gitmodules and the configuration define. */
    @NotNull
    Submodules getSubmodules();

    @NotNull
    ObjectIdFactory getObjectIdFactory();

    @NotNull
    default ObjectIdFactory getIdFactory() {
        return getObjectIdFactory();
    }

    /** The branch HEAD points to, null if detached. */
    @Nullable
    Branch getCurrentBranch();

    @Nullable
    default Branch getCurrent() {
        return getCurrentBranch();
    }

    @Nullable
    default Branch getHeadRef() {
        return getCurrentBranch();
    }

    @Nullable
    ObjectId getHeadId();

    /** The encoding of commit messages, as i18n.commitEncoding sets it. */
    @NotNull
    default String getEncoding() {
        return getConfig().getStringOrDefault("i18n", null, "commitEncoding", "UTF-8");
    }

    /** The kind of state the repository is in: bare, missing, HEAD detached, or normal. */
    @NotNull
    default RepoStateKind getStateKind() {
        final RepoState state = getState();
        if (state == RepoState.BARE) {
            return RepoStateKind.BARE;
        }
        if (state == RepoState.MISSING || state == RepoState.DELETED) {
            return RepoStateKind.MISSING;
        }
        return getCurrentBranch() == null && getHeadId() != null ? RepoStateKind.DETACHED : RepoStateKind.NORMAL;
    }

    @Nullable
    default ObjectId getCommitId() {
        return getHeadId();
    }

    @Nullable
    CommitInfo4 getHeadInfo();

    @Nullable
    default CommitInfo getHeadCommitInfo() {
        final CommitInfo4 head = getHeadInfo();
        return head != null ? new CommitInfo(head.getId(), head.getParents(), head.getMessage()) : null;
    }

    /** The oldest commit the log shows, null for no limit. */
    @Nullable
    ObjectId getLimitCommit();

    @Nullable
    Worktree getWorktree();

    /** The worktree state, which knows all worktrees of the repository. */
    @Nullable
    default Worktree getWorktrees() {
        return getWorktree();
    }

    boolean isLfsEnabled();

    /** What the state of the repository allows, e.g. no rewriting of history while merging. */
    @NotNull
    OperationState getSelectionKind();

    @NotNull
    default OperationState getCapabilities() {
        return getSelectionKind();
    }

    @NotNull
    default OperationState getKind() {
        return getSelectionKind();
    }

    @Nullable
    DiffStats getDiffStats();

    /** The AI note categories configured for the repository. */
    @NotNull
    NoteConfigs getNotes();

    /** The distributed review kept in the repository, null if it has none. */
    @Nullable
    ReviewInfo getReviewInfo();

    /** The repository as the target of a job. */
    @NotNull
    default JobTarget getSelected() {
        return this;
    }

    @NotNull
    default RemoteInfo getRemotes() {
        return getRemoteInfo();
    }

    /** The remotes as the configuration was read for this model. */
    @NotNull
    default RemoteInfo getSnapshot() {
        return getRemoteInfo();
    }

    @NotNull
    default RemoteInfo getRemoteRefs() {
        return getRemoteInfo();
    }

    @NotNull
    default RemoteInfo getRemotesModel() {
        return getRemoteInfo();
    }

    @NotNull
    default RemoteInfo getRemoteSettings() {
        return getRemoteInfo();
    }

    @NotNull
    default RemoteInfo getConfigStore() {
        return getRemoteInfo();
    }

    @NotNull
    default Config getRepositoryConfig() {
        return getConfig();
    }

    /** The state of the repository's refs. */
    @NotNull
    default RepoRefState getRepoInfo() {
        return getRefState();
    }

    /** The refs of the repository. */
    @NotNull
    default NoteRefs getRepository() {
        return getRefState().getRefDatabase();
    }

    @NotNull
    default ObjectIdFactory getSettings() {
        return getObjectIdFactory();
    }

    @NotNull
    default ObjectIdFactory getMode() {
        return getObjectIdFactory();
    }

    @NotNull
    default ObjectIdFactory getActionMode() {
        return getObjectIdFactory();
    }

    /** What tells repositories apart. */
    @NotNull
    default Path getRepoId() {
        return getPath();
    }

    @NotNull
    default Path getRepositoryRoot() {
        return getPath();
    }

    /** The rebase in progress, null if none. */
    @Nullable
    RebaseState getRebaseState();

    /** The stashes, newest first. */
    @NotNull
    List<NamedRevision> getStashes();

    /** The commits HEAD pointed to that no ref points to any more. */
    @NotNull
    Set<ObjectId> getLostHeads();

    /** The repositories a commit made in this one goes to. */
    @NotNull
    default Set<Model> getSelectedFiles() {
        return Set.of(this);
    }

    @NotNull
    default Model createPushOperations() {
        return this;
    }

    /** Whether there is a remote to push to and, unless {@code detached} is allowed, a branch to push. */
    default boolean canPush(boolean detached) {
        return !getRemoteInfo().getRemoteEntries().isEmpty() && (detached || getCurrentBranch() != null);
    }

    /** The configurations of the repository, read now; null without a config file. */
    @Nullable
    default RepositoryConfigs getRepositoryConfigs() {
        final ConfigFile file = getConfigFile();
        final RepositoryOptions options = getConfigSource();
        if (file == null || options == null) {
            return null;
        }
        // the repository's own file, without the global files it builds upon
        final GitConfig local = new GitConfig(ConfigFile.create(getDirectory().resolve("config"), GitConfig.toConfig(options), null, ConfigScope.of(getDirectory())));
        try {
            file.ensureLoaded();
            local.ensureLoaded();
        } catch (ConfigFileException e) {
            throw new GitRuntimeException(e);
        }
        return new RepositoryConfigs(file, local);
    }

    /** The settings NorteRex keeps in the repository's config file. */
    @NotNull
    default RepositoryGitSettings getBranchConfig() {
        final RepositoryOptions options = getConfigSource();
        final GitConfig config = GitConfig.forGitDir(getDirectory(), options != null ? options
                : GitConfigLocations.create(System.getProperty("user.home"), null));
        try {
            config.ensureLoaded();
        } catch (ConfigFileException e) {
            throw new GitRuntimeException(e);
        }
        return RepositoryGitSettings.of(config);
    }

    /** The branch that actions like push work on: the current branch. */
    @Nullable
    default Branch getSelectedItem() {
        return getCurrentBranch();
    }

    @Nullable
    default Branch getBranch() {
        return getCurrentBranch();
    }

    /** The refs of the repository sorted by name, without the tags. */
    @NotNull
    default BranchList getBranches() {
        return BranchList.create(getRefState().getRefNames(), false);
    }

    @Nullable
    default CommitInfo4 getHeadCommit() {
        return getHeadInfo();
    }

    /**
     * The commit that committing the working tree makes, as far as it is known before: HEAD's commit and, while merging,
     * the merged commits (MERGE_HEAD) are its parents; before the first commit it has none.
     */
    @NotNull
    PendingCommit getCommit();

    /** A commit yet to be made: its parents. */
    record PendingCommit(@NotNull List<ObjectId> parents) {
        @NotNull
        public List<ObjectId> getParents() {
            return parents;
        }
    }

    /** How far HEAD's branch is ahead of and behind its upstream, as far as the tracking state knows it; null without upstream or not yet computed. */
    @Nullable
    default RepoStatus getStatus() {
        final RepoRefState refState = getRefState();
        final Branch head = refState.getHeadRef();
        final RefEntry entry = head != null ? refState.getRefData(head) : null;
        final Branch upstream = entry != null ? entry.getUpstream() : null;
        final ObjectId local = head != null ? refState.objectIdOf(head) : null;
        final ObjectId remote = upstream != null ? refState.objectIdOf(upstream) : null;
        if (local == null || remote == null) {
            return null;
        }
        return TrackingStateHolder.getInstance().get(local, remote);
    }

    /** Which of the named revisions of the log belong to this repository: the stashes it lists. */
    @NotNull
    default Predicate<ObjectId> getLogFilter() {
        final Set<ObjectId> stashIds = new HashSet<>();
        for (NamedRevision stash : getStashes()) {
            stashIds.add(stash.getTarget().getId());
        }
        return stashIds::contains;
    }
}
