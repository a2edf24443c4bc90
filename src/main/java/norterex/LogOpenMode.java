package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log is to show once it is open: a commit other than HEAD and the paths to select, if any.
 */
public final class LogOpenMode {
	public static final LogOpenMode DEFAULT = new LogOpenMode(null, List.of());

	@Nullable
	final ObjectId commit;
	@NotNull
	final List<ContextRef> paths;

	public LogOpenMode(@Nullable ObjectId commit, @NotNull List<ContextRef> paths) {
		this.commit = commit;
		this.paths = List.copyOf(paths);
	}
}
