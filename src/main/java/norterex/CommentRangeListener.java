/*
 * Posts a GitLab line comment on a merge request for a selected line range. CommitCommentAdder
 * builds it with the project client, merge request, commits and path, then attaches it. On
 * selection, onRangeSelected maps the diff side to line numbers and posts the adder's comment
 * text.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CommentRangeListener extends AbstractRangeListener {
    final CommitCommentAdder adder;
    final GitLabProjectClient projectClient;
    final MergeRequestItem item;
    final MergeRequestCommits commits;
    final FilePath filePath;

    CommentRangeListener(CommitCommentAdder commitCommentAdder, GitLabProjectClient gitLabProjectClient, MergeRequestItem mergeRequestTab, MergeRequestCommits mergeRequestCommits, FilePath filePath) {
        this.adder = commitCommentAdder;
        this.projectClient = gitLabProjectClient;
        this.item = mergeRequestTab;
        this.commits = mergeRequestCommits;
        this.filePath = filePath;
    }

    @Override
    public boolean onRangeSelected(@Nullable Integer n, int n2, int n3, DiffSide diffSide) {
        // COMMON sends both numbers, FROM only n2 and TO only n3; the unused side is sent as null.
        Integer n4 = diffSide == DiffSide.FROM || diffSide == DiffSide.COMMON ? Integer.valueOf(n2) : null;
        Integer n5 = diffSide == DiffSide.TO || diffSide == DiffSide.COMMON ? Integer.valueOf(n3) : null;
        this.projectClient.addLineComment(this.item.getSnapshot(), this.commits, this.filePath, n4, n5, this.adder.commentText);
        return true;
    }
}
