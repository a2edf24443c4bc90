/*
 * Adapts the repository object to the Git-Flow context interface by handing each request to an
 * operation object that the held repository creates anew for that call. The same repository is
 * also given to the superclass, whose addSubtree serves subtree requests. Most methods are single
 * delegations. merge builds its merge operation before checking out the ref and runs that
 * operation only after the checkout returns. The state queries combine clean checks from push
 * operations, negating them where needed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitOperations extends GitOperationsBase implements GitFlowContext {
  /**
   * The only state; every method reaches Git through this repository, either directly or through
   * an operation object it creates.
   */
  private final GitRepository gitRepository;

  public GitOperations(GitRepository gitRepository) {
    super(gitRepository);
    this.gitRepository = gitRepository;
  }

  @Override
  public PooledRepository getRepository() throws RepositoryException {
    return this.gitRepository.openHandle();
  }

  @Override
  public boolean hasUnpushed() throws GitException {
    return this.gitRepository.createPushOperations().isClean(true, false, true);
  }

  @Override
  public boolean hasDirty() throws GitException {
    // The check runs with IgnoreMode.DIRTY and is negated, so a false "clean" answer means dirty.
    return !this.gitRepository.createPushOperations().isCleanFor(true, IgnoreMode.DIRTY);
  }

  @Override
  public boolean hasDirtyOrStaged() throws GitException {
    // The index check runs only when the working tree is not dirty, and it uses its own push
    // operations instance.
    return hasDirty() || !this.gitRepository.createPushOperations().isIndexClean(IgnoreMode.DIRTY);
  }

  @Override
  public void checkout(@NotNull LocationSource location, @NotNull OutputMode output, @NotNull Progress progress) throws GitException {
    // Forwards all three arguments unchanged to the checkout operations' fetchTags.
    this.gitRepository.createCheckoutOperations().fetchTags(location, output, progress);
  }

  @Override
  public void merge(@NotNull NamedRef ref, @Nullable String name, boolean force, boolean fastForward, @NotNull ModelNotifier notifier, @NotNull OutputMode output, Progress progress) throws GitException {
    // The merge operation is built from the repository's repo and config before the checkout, so
    // it is already prepared when the run step below executes.
    MergeOperation mergeOperation = MergeOperation.create(this.gitRepository.getRepo(), false, ConfigReader.create(this.gitRepository), null, null);
    this.gitRepository.createTagOperations().checkout(ref, name, force, false, fastForward, output, progress);
    // The merge runs only after the checkout above has returned, with submodule sync turned on and
    // the default cancel token.
    MergeOperation.run(mergeOperation, null, true, false, SubmoduleSyncMode.on, output, notifier, progress, CancelToken.DEFAULT);
  }

  @Override
  public void commit(@NotNull String message, @Nullable PersonIdent author, @NotNull OutputMode output, Progress progress) throws GitException {
    // Only the message, author, output and progress come from the caller; the boolean flags are
    // fixed for every commit made here.
    this.gitRepository.createDiffOperations().commit(message, false, false, true, false, false, author, output, progress);
  }

  @Override
  public void blame(@NotNull NamedRef ref, boolean all, @NotNull MergeMode summary, @Nullable String regex, @NotNull OutputMode output) throws GitException {
    this.gitRepository.createBlameOperations().blame(ref, all, summary, regex, output);
  }

  @Override
  public void annotate(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException {
    this.gitRepository.createBlameOperations().annotate(ref, output);
  }

  @Override
  public void addWorktree(@Nullable NamedRef branch, @Nullable ObjectId startPoint, @NotNull NamedRef target, boolean force, @NotNull OutputMode output, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
    this.gitRepository.createWorktreeOperations().add(branch, startPoint, target, force, false, true, output, progress);
  }

  @Override
  public void createBranch(@NotNull Branch branch, @Nullable NamedRef ref, boolean checkout, @NotNull OutputMode output) throws GitException {
    this.gitRepository.createCommitOperations().createBranch(branch, ref, checkout, output);
  }

  @Override
  public void updateBranch(@NotNull Branch branch, @NotNull OutputMode output) throws GitException {
    BranchRefUpdater.forRepository(this.gitRepository).updateBranchRef(branch, output);
  }

  @Override
  public void subtree(@NotNull String prefix, @NotNull NamedRef ref, boolean isUrl, @Nullable String message, @NotNull OutputMode output) throws GitException {
    // Hands all arguments to the addSubtree method inherited from the superclass.
    addSubtree(prefix, ref, isUrl, message, output);
  }

  @Override
  public void setUpstream(@NotNull Branch branch, @NotNull Branch upstream, @NotNull OutputMode output) throws GitException {
    RemoteInfo.setUpstream(branch, upstream, output, this.gitRepository);
  }

  @Override
  public void show(@NotNull Branch base, @NotNull Branch other, @Nullable String paths, @NotNull OutputMode output) throws GitException {
    this.gitRepository.createShowOperations().symbolicRef(base, other, paths, output);
  }

  @Override
  public void stashOnDemand(@NotNull FlowOperation operation, @NotNull String label, boolean add, @NotNull OutputMode output, @NotNull Progress progress, @NotNull GlobalStashSettingsProvider settings, @NotNull ProceedListener listener) throws GitException {
    // The stash operation is created and run at once; on proceeding it calls the lambda, which
    // checks that the answer is not yes and then runs the flow operation with the output and
    // progress that the stash operation supplies.
    StashOnDemandOperation.create(label, this.gitRepository, output, false, add, Progress.DEFAULT, settings, listener, (answer, repository, out, prog) -> {
      Assertions.check((answer != ProceedOption.yes));
      operation.runOperation(out, prog);
    }).run();
  }

  @Override
  public void refreshModel(@NotNull ModelNotifier notifier, @NotNull OutputMode output) throws GitException {
    // Runs MergeOperation.run with null merge arguments and this repository, so only the notifier
    // and output take part, with default progress and cancel token.
    MergeOperation.run(null, null, null, this.gitRepository, output, notifier, ProgressReporter.DEFAULT, CancelToken.DEFAULT);
  }
}
