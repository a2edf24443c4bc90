package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job on a repository, run by the task queue with progress and cancellation.
 */
public abstract class RepositoryTask implements ProgressJob {
	public static final Logger log = LoggerFactory.getLogger("norterex.task.repository");

	protected RepositoryTask() {
	}

	@Nullable
	protected abstract Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException;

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
}
