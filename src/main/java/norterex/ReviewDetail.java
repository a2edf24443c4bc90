package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A review comment that the commit details show below the commit.
 */
public interface ReviewDetail {
    @NotNull
    CommentData getCommentData();

    void writeTo(@NotNull LogEntry entry);
}
