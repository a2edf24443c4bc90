package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitOperations extends GitOperationsBase implements GitFlowContext {
  private final GitRepository context;

  public GitOperations(GitRepository context) {
    super(context);
    this.context = context;
  }

  @Override
  public PooledRepository getRepository() throws RepositoryException {
    return this.context.openHandle();
  }

  @Override
  public boolean hasUnpushed() throws GitException {
    return this.context.createPushOperations().isClean(true, false, true);
  }

  @Override
  public boolean hasDirty() throws GitException {
    return !this.context.createPushOperations().isCleanFor(true, IgnoreMode.DIRTY);
  }

  @Override
  public boolean hasDirtyOrStaged() throws GitException {
    return hasDirty() || !this.context.createPushOperations().isIndexClean(IgnoreMode.DIRTY);
  }

  @Override
  public void checkout(@NotNull LocationSource location, @NotNull OutputMode output, @NotNull Progress progress) throws GitException {
    this.context.createCheckoutOperations().fetchTags(location, output, progress);
  }

  @Override
  public void merge(@NotNull NamedRef ref, @Nullable String name, boolean force, boolean fastForward, @NotNull ModelNotifier notifier, @NotNull OutputMode output, Progress progress) throws GitException {
    MergeOperation mergeOperation = MergeOperation.create(this.context.getRepo(), false, ConfigReader.create(this.context), null, null);
    this.context.createTagOperations().checkout(ref, name, force, false, fastForward, output, progress);
    MergeOperation.run(mergeOperation, null, true, false, SubmoduleSyncMode.on, output, notifier, progress, CancelToken.DEFAULT);
  }

  @Override
  public void commit(@NotNull String message, @Nullable PersonIdent author, @NotNull OutputMode output, Progress progress) throws GitException {
    this.context.createDiffOperations().commit(message, false, false, true, false, false, author, output, progress);
  }

  @Override
  public void blame(@NotNull NamedRef ref, boolean all, @NotNull MergeMode summary, @Nullable String regex, @NotNull OutputMode output) throws GitException {
    this.context.createBlameOperations().blame(ref, all, summary, regex, output);
  }

  @Override
  public void annotate(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException {
    this.context.createBlameOperations().annotate(ref, output);
  }

  @Override
  public void addWorktree(@Nullable NamedRef branch, @Nullable ObjectId startPoint, @NotNull NamedRef target, boolean force, @NotNull OutputMode output, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
    this.context.createWorktreeOperations().add(branch, startPoint, target, force, false, true, output, progress);
  }

  @Override
  public void createBranch(@NotNull Branch branch, @Nullable NamedRef ref, boolean checkout, @NotNull OutputMode output) throws GitException {
    this.context.createCommitOperations().createBranch(branch, ref, checkout, output);
  }

  @Override
  public void updateBranch(@NotNull Branch branch, @NotNull OutputMode output) throws GitException {
    BranchRefUpdater.forRepository(this.context).updateBranchRef(branch, output);
  }

  @Override
  public void subtree(@NotNull String prefix, @NotNull NamedRef ref, boolean isUrl, @Nullable String message, @NotNull OutputMode output) throws GitException {
    addSubtree(prefix, ref, isUrl, message, output);
  }

  @Override
  public void setUpstream(@NotNull Branch branch, @NotNull Branch upstream, @NotNull OutputMode output) throws GitException {
    RemoteInfo.setUpstream(branch, upstream, output, this.context);
  }

  @Override
  public void show(@NotNull Branch base, @NotNull Branch other, @Nullable String paths, @NotNull OutputMode output) throws GitException {
    this.context.createShowOperations().symbolicRef(base, other, paths, output);
  }

  @Override
  public void stashOnDemand(@NotNull FlowOperation operation, @NotNull String label, boolean add, @NotNull OutputMode output, @NotNull Progress progress, @NotNull GlobalStashSettingsProvider settings, @NotNull ProceedListener listener) throws GitException {
    StashOnDemandOperation.create(label, this.context, output, false, add, Progress.DEFAULT, settings, listener, (answer, repository, out, prog) -> {
      Assertions.check((answer != ProceedOption.yes));
      operation.runOperation(out, prog);
    }).run();
  }

  @Override
  public void refreshModel(@NotNull ModelNotifier notifier, @NotNull OutputMode output) throws GitException {
    MergeOperation.run(null, null, null, this.context, output, notifier, ProgressReporter.DEFAULT, CancelToken.DEFAULT);
  }
}
