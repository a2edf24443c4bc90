package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job, run by the task queue with progress and cancellation: either on its own ({@link #execute}) or,
 * when it names a repository, as a {@link Job} that opens the repository for {@link #perform}.
 */
public abstract class RepositoryTask implements ProgressJob, Job {
	public static final Logger log = LoggerFactory.getLogger("norterex.task.repository");

	@Nullable
	private final RepoRef repoRef;

	protected RepositoryTask() {
		this.repoRef = null;
	}

	protected RepositoryTask(@NotNull RepoRef repoRef) {
		this.repoRef = repoRef;
	}

	/** The work of a task without a repository. */
	@Nullable
	protected Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		throw new GitException("The task runs on its repository only.");
	}

	/** The work of a task on its repository. */
	@Nullable
	protected Result perform(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
							 @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken)
			throws GitException {
		return execute(progress, cancelToken);
	}

	@Nullable
	@Override
	public final Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
		try {
			return execute(progress, cancelToken);
		} catch (CancelledException e) {
			log.debug("Operation cancelled.");
			return null;
		} catch (GitException e) {
			log.error(e.getMessage(), e);
			throw new GitRuntimeException(e.getMessage(), e);
		}
	}

	@NotNull
	@Override
	public Set getTargets() {
		return repoRef != null ? Collections.singleton(repoRef) : Collections.emptySet();
	}

	@Nullable
	@Override
	public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output,
								@NotNull ModelNotifier notifier, @NotNull Progress progress,
								@NotNull CancelToken cancelToken) throws GitException {
		if (repoRef == null) {
			return execute(progress, cancelToken);
		}
		final RepoRef repo = repoRef;
		final ChangeNotifier changes = (paths, mode, recursive) -> {
			for (Object path : paths) {
				notifier.notifyChanged(path instanceof NodeHandle handle ? handle : new NodeInfo(repo, (ContextRef) path), mode, recursive);
			}
		};
		try (GitRepository repository = factory.createClientEnvironment(repo)) {
			return perform(new NodeInfo(repo, ContextRef.ROOT), repository, output, changes, progress, cancelToken);
		}
	}

	/** Fails with a message for the user if the working tree of the repository has local changes. */
	protected static void ensureCleanWorkingTree(@NotNull String operation, @NotNull GitRepository repository) throws GitException {
		if (!repository.createPushOperations().isIndexCleanWith(true, IgnoreMode.DIRTY)) {
			throw new GitException("The working tree has local changes.",
								   "Commit or stash the local changes before " + operation + ".");
		}
	}
}
