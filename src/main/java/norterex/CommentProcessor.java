package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CommentProcessor {
  AbstractCommit processComment(@NotNull BitbucketRepository repository, long commentId, @NotNull BitbucketPullRequest commitInfo, @NotNull Date timestamp, @NotNull AuthorIdentity author, @NotNull String text, @Nullable AbstractCommit parentComment);
}
