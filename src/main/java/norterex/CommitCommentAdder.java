/*
 * Posts a comment to the GitLab merge request that a given commit belongs to. addComment finds the
 * merge request for the object id in the repository model. It then binds the client to that
 * request's project and refreshes the project. With no code location it posts a general comment.
 * Otherwise it builds a CommentRangeListener over the merge request commits and attaches it to the
 * location's lines, so the line comment is posted once a range is selected.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitCommentAdder extends AbstractCommentAction {
    private final RepoModelSource modelSource;
    private final ObjectId objectId;
    private final CodeLocation codeLocation;
    /**
     * Read directly by CommentRangeListener when it posts a line comment.
     */
    final String commentText;

    public CommitCommentAdder(RepoModelSource repoModelSource, AppServices authenticationContext, ObjectId objectId, @Nullable CodeLocation codeLocation, String commentText) {
        super(authenticationContext);
        this.modelSource = repoModelSource;
        this.objectId = objectId;
        this.codeLocation = codeLocation;
        this.commentText = commentText;
    }

    @Override
    protected void addComment(@NotNull RepoRef repoRef, @NotNull GitLabProjectClient gitLabProjectClient, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink commandOutputSink, @NotNull ModelNotifier modelNotifier, @NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext userContext) throws IOException, GitException {
        // The lookup gives null when the commit belongs to no known merge request, and the next
        // check turns that into an error telling the user to fetch one first.
        MergeRequestItem mergeRequestTab = (MergeRequestItem) BasePullRequestModel.findPullRequestFor(this.objectId, this.modelSource.getModel(repoRef));
        if (mergeRequestTab == null) {
            throw new GitException("Can't add comment to plain commit.", "You have to fetch a merge request first, select the resulting merge commit and add comments there.");
        }
        GitLabProject gitLabProject = (GitLabProject) mergeRequestTab.getSnapshot().getRef().getProject();
        // All later calls use this project-bound client, not the one passed in.
        GitLabProjectClient projectClient = gitLabProjectClient.withProject(gitLabProject);
        refreshListener.refresh(gitLabProject);
        // A null location means a general merge request comment; otherwise the comment targets a
        // line range in one file.
        if (this.codeLocation != null) {
            PooledRepository repository = gitRepository.openHandle();
            MergeRequestCommits mergeRequestCommits = MergeRequestCommits.create(this.objectId, repository, cancelToken);
            FilePath filePath = this.codeLocation.getPath();
            CommentRangeListener commentRangeListener = new CommentRangeListener(this, projectClient, mergeRequestTab, mergeRequestCommits, filePath);
            commentRangeListener.attach(this.objectId, filePath, this.codeLocation.getStartLine(), this.codeLocation.getEndLine(), gitRepository);
        } else {
            projectClient.addComment(mergeRequestTab.getSnapshot(), this.commentText);
        }
    }
}
