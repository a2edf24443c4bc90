/*
 * Declares a factory that turns a merge request comment into a ProjectEvent for a given project.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

interface CommentFactory {
    ProjectEvent processComment(@NotNull GitLabProject repository, long commentId, long discussionId, @NotNull MergeRequestSnapshot details, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text);
}
