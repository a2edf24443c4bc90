/*
 * Resolves the base commit of a GitLab merge request lazily: the first getId call builds a project
 * client through the NoteCreator, requests the merge request by its iid, reads base_sha from
 * diff_refs and turns it into an ObjectId, which later calls reuse.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The target commit of a merge request: the base of its diff, read from GitLab when first asked for.
 */
final class MergeRequestComments implements SourceCommit {
    @NotNull
    private final PullRequestId requestId;
    @NotNull
    private final NoteCreator clients;
    @NotNull
    private final ObjectIdFactory idFactory;
    /**
     * Stays null until a lookup succeeds; a lookup that throws leaves it null, so the next call
     * asks GitLab again.
     */
    @Nullable
    private ObjectId id;

    MergeRequestComments(@NotNull PullRequestId requestId, @NotNull NoteCreator clients, @NotNull ObjectIdFactory idFactory) {
        this.requestId = requestId;
        this.clients = clients;
        this.idFactory = idFactory;
    }

    @NotNull
    @Override
    @SneakyThrows(GitException.class)
    public synchronized ObjectId getId() {
        if (id == null) {
            // The cast requires the request's repository id to be a GitLab one.
            GitLabProject project = GitLabProject.of((GitLabRepoId) requestId.getId());
            GitLabProjectClient client = clients.create(project);
            String resource = project.getApiPath().append("merge_requests/" + requestId.getIid()).encoded();
            JSONObject request = client.getClient().get("projects/" + resource, JSONObject.class);
            JSONObject refs = JsonUtil.required(request, "diff_refs", JSONObject.class);
            id = idFactory.fromStringChecked(JsonUtil.required(refs, "base_sha", String.class));
        }
        return id;
    }
}
