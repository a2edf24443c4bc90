package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A review comment on a whole commit (not on a line of a file).
 */
public class ReviewCommentEntry extends ReviewCommentNode implements ReviewDetail {
    public ReviewCommentEntry(@NotNull CommentData commentData, @NotNull List mentionedNames, boolean createdByMe,
                              boolean matchingAuthor, boolean own, @NotNull ReviewCommentContext context) {
        super(commentData, mentionedNames, createdByMe, matchingAuthor, own, context);
    }

    @Override
    public void writeTo(@NotNull LogEntry entry) {
        entry.append(getText());
    }
}
