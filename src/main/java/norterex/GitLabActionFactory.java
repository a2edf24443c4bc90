/*
 * Turns generic action requests into GitLab runners. The interface overrides at the bottom cast
 * the generic activity and repository types to their GitLab forms and forward to the typed create
 * methods. Each typed method builds one runner: a commit comment adder, or an edit, reply or
 * delete runner for a note, the last three sharing the stored services. Comment actions on merge
 * request sources become a MergeRequestCommentAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabActionFactory implements ActionFactory {
    /**
     * Services given to the note runners; the commit-comment and merge request paths use the
     * AppServices passed with each call instead.
     */
    private final AppServices services;
    /**
     * Sink handed to every CommitCommentAdder this factory creates.
     */
    private final RepoModelSource commentSink;

    public GitLabActionFactory(AppServices appServices, RepoModelSource commentSink) {
        this.services = appServices;
        this.commentSink = commentSink;
    }

    public ActionRunner createSpecifiedAction(@NotNull ObjectId n, @NotNull CodeLocation l, int n1, @NotNull String s, @NotNull ServiceContext r, @NotNull GitLabProject gl, @NotNull AppServices appServices, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        // Builds the adder from the sink, the call's services, the object id, the code location
        // and the comment text.
        return new CommitCommentAdder(commentSink, appServices, n, l, s);
    }

    public ActionRunner createEditAction(@NotNull ProjectEvent n, @NotNull String editedBody, @NotNull ServiceContext r, @NotNull GitLabProject gl, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        return new EditNoteRunner(this, services, n, editedBody);
    }

    public ActionRunner createReplyAction(@NotNull ProjectEvent n, @NotNull String comment, @NotNull ServiceContext r, @NotNull GitLabProject gl, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        return new ReplyRunner(this, services, n, comment);
    }

    public ActionRunner createDeleteAction(@NotNull ProjectEvent n, @NotNull ServiceContext r, @NotNull GitLabProject gl, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        return new DeleteNoteRunner(this, services, n);
    }

    public ActionRunner createCommentAction(@NotNull MergeRequestItem item, @Nullable String comment, @NotNull ServiceContext r, @NotNull RepositoryViewState actionContext, @NotNull AppServices appServices, @NotNull UiContext uiContext) {
        // The comment may be null, as the parameter allows, and is passed on as received.
        return new MergeRequestCommentAction(item, comment, appServices);
    }

    @Override
    public ActionRunner createSourceAction(@NotNull PullRequestSource source, @Nullable String comment, @NotNull ServiceContext r, @NotNull RepositoryViewState actionContext, @NotNull AppServices appServices, @NotNull UiContext uiContext) {
        // Each source reaching this factory must be a MergeRequestItem, or the cast throws
        // ClassCastException.
        return createCommentAction((MergeRequestItem)source, comment, r, actionContext, appServices, uiContext);
    }

    @Override
    public ActionRunner createDefaultRefAction(@NotNull BaseActivity n, @NotNull ServiceContext r, @NotNull RepoId repository, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        // The default ref action deletes the note; the activity must be a ProjectEvent and the
        // repository a GitLabProject, or the casts throw ClassCastException.
        return createDeleteAction((ProjectEvent)n, r, (GitLabProject)repository, actionContext, uiContext);
    }

    @Override
    public ActionRunner createRefAction(@NotNull BaseActivity n, @NotNull String reply, @NotNull ServiceContext r, @NotNull RepoId repository, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        // A ref action with text posts that text as a reply.
        return createReplyAction((ProjectEvent)n, reply, r, (GitLabProject)repository, actionContext, uiContext);
    }

    @Override
    public ActionRunner createNamedRefAction(@NotNull BaseActivity n, @NotNull String body, @NotNull ServiceContext r, @NotNull RepoId repository, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        // A named ref action with text replaces the note body.
        return createEditAction((ProjectEvent)n, body, r, (GitLabProject)repository, actionContext, uiContext);
    }

    @Override
    public ActionRunner createSpecifiedAction(@NotNull ObjectId n, @NotNull CodeLocation l, int n1, @NotNull String s, @NotNull ServiceContext r, @NotNull RepoId repository, @NotNull AppServices appServices, @NotNull RepositoryViewState actionContext, @NotNull UiContext uiContext) {
        // Narrows the repository to GitLabProject and calls the overload above, which builds a
        // CommitCommentAdder.
        return createSpecifiedAction(n, l, n1, s, r, (GitLabProject)repository, appServices, actionContext, uiContext);
    }
}
