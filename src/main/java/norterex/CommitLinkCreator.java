/*
 * Turns a page id that starts with "#" into a selectCommit link carrying the whole id; any other
 * id gives no link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLinkCreator implements ThreadResolver {
	public static final CommitLinkCreator INSTANCE = new CommitLinkCreator();

	private CommitLinkCreator() {
	}

	@Override
	@Nullable
	public String createLink(@NotNull String pageId) {
		if (pageId.startsWith("#")) {
			return "norterex://selectCommit?" + pageId;
		}
		if (pageId.startsWith("@")) {
			return null;
		}
		return null;
	}
}
