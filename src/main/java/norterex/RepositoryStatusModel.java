package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The status text shown for a repository; null while there is nothing to tell.
 */
public final class RepositoryStatusModel {
	@Nullable private volatile String text;

	@Nullable
	public String getText () {
		return text;
	}

	public void update (@Nullable String text) {
		this.text = text;
	}
}
