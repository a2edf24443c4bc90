/*
 * Implements the fetch, checkout, merge, ref reset, push and subtree operations of GitFlowContext
 * by running Git command lines in the repository given at construction. Each method starts a
 * PathList with the subcommand, adds options before the positional arguments as Git expects, and
 * hands the list to the private run helper with the caller's OutputMode.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git operations of {@link GitFlowContext} that run a plain Git command line in the repository.
 */
public abstract class GitOperationsBase implements GitFlowContext {
  @NotNull
  private final GitRepository repository;

  protected GitOperationsBase(@NotNull GitRepository repository) {
    this.repository = repository;
  }

  @Override
  public void fetch(@NotNull UserIdentity remote, @NotNull List<RefSpec> refSpecs, boolean prune, boolean tags,
                    @NotNull OutputMode output, @NotNull Progress progress) throws GitException {
    final PathList args = new PathList("fetch");
    if (prune) {
      args.add("--prune");
    }
    // Either --tags or --no-tags is always passed, so the result does not depend on the remote's
    // own tag setting.
    args.add(tags ? "--tags" : "--no-tags");
    args.add(remote.getName());
    // Refspecs come after the remote name; with an empty list Git uses the remote's configured
    // fetch refspecs.
    for (RefSpec refSpec : refSpecs) {
      args.add(refSpec.toSpecString());
    }
    run(args, output);
  }

  @Override
  public void checkout(@NotNull NamedObject target, @Nullable String newBranch, boolean force, boolean detach,
                       @NotNull ModelNotifier notifier, @NotNull OutputMode output, @NotNull Progress progress) throws GitException {
    final PathList args = new PathList("checkout");
    if (force) {
      args.add("--force");
    }
    if (detach) {
      args.add("--detach");
    }
    // With -b, Git creates the new branch at the target and checks it out.
    if (newBranch != null) {
      args.add("-b");
      args.add(newBranch);
    }
    // A local branch is passed by its short name so Git checks out the branch itself; a full name
    // such as refs/heads/main would give a detached HEAD instead.
    args.add(target instanceof Branch && ((Branch) target).isLocal() ? ((Branch) target).getShortName() : target.getName());
    run(args, output);
  }

  @Override
  public void merge(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException {
    final PathList args = new PathList("merge");
    args.add(ref.getName());
    run(args, output);
  }

  @Override
  public void resetBranch(@NotNull Branch branch, @NotNull ObjectId target, @Nullable String reflogMessage,
                          @NotNull OutputMode output) throws GitException {
    // update-ref moves the branch ref straight to the target id without touching the work tree or
    // index; -m records the message in the reflog.
    final PathList args = new PathList("update-ref");
    if (reflogMessage != null) {
      args.add("-m");
      args.add(reflogMessage);
    }
    args.add(branch.getName());
    args.add(target.name());
    run(args, output);
  }

  @Override
  public void push(@NotNull LocationSource remote, @NotNull OutputMode output) throws GitException {
    final PathList args = new PathList("push");
    args.add(remote.getLocationString());
    run(args, output);
  }

  /** Adds the ref (or the repository at the url) as a subtree at the prefix. */
  protected final void addSubtree(@NotNull String prefix, @NotNull NamedRef ref, boolean isUrl, @Nullable String message,
                                  @NotNull OutputMode output) throws GitException {
    final PathList args = new PathList("subtree");
    args.add("add");
    args.add("--prefix=" + prefix);
    if (message != null) {
      args.add("-m");
      args.add(message);
    }
    args.add(ref.getName());
    run(args, output);
  }

  /**
   * Each call builds a new GitCommand for the repository, and any GitException it throws reaches
   * the caller.
   */
  private void run(@NotNull PathList args, @NotNull OutputMode output) throws GitException {
    new GitCommand(repository) {
    }.runCommand(args, output);
  }
}
