package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only commit settings; comment handling is never null.
 */
public interface CommitOptions extends OptionsBase {

	boolean isPreferStaged();
	boolean isMessageLineLimits();
	boolean isTrimMessage();
	@NotNull
	CommentHandling getCommentHandling();
}
