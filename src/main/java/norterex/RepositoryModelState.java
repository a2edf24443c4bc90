package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The models that the windows share for one repository: its log and its status text.
 */
public final class RepositoryModelState {
	private final LogModel logModel = new LogModel ();
	private final RepositoryStatusModel statusModel = new RepositoryStatusModel ();

	@NotNull
	public LogModel getLogModel () {
		return logModel;
	}

	@NotNull
	public RepositoryStatusModel getStatusModel () {
		return statusModel;
	}
}
