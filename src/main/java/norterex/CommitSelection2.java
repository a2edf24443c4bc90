package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSelection2 {
	@Nullable
	CommitInfo2 getCommit();

	@NotNull
	List getRefs();

	@Nullable
	String getTitle();
}
