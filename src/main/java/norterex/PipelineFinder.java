package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the GitLab pipelines of the branches of one project: the recent ones of each branch and those of its head commit.
 */
final class PipelineFinder {
    /**
     * At most this many pipelines are fetched per ref.
     */
    private static final int MAX_HISTORY = 20;

    @NotNull
    private final GitLabProject project;
    @NotNull
    private final ObjectIdFactory commitIds;

    @NotNull
    public static PipelineFinder create(@NotNull GitLabProject project, @NotNull ObjectIdFactory commitIds, @NotNull AppConfig config) {
        return new PipelineFinder(project, commitIds);
    }

    private PipelineFinder(@NotNull GitLabProject project, @NotNull ObjectIdFactory commitIds) {
        this.project = project;
        this.commitIds = commitIds;
    }

    /**
     * @param branches the heads of the pull requests
     * @return the recent pipelines per ref, and those of each ref's head commit
     */
    @NotNull
    public ApiPair<Database<RefPair, GitLabPipeline>, Database<RefPair, GitLabPipeline>> findPipelines(
            @NotNull GitLabApi api, @NotNull Set<RefPair> refs, @NotNull Set branches, @NotNull CancelMonitor monitor) throws GitException {
        final GitLabPipelineClient client = new GitLabPipelineClient(new ProjectApi(project), api, commitIds);
        final Database<RefPair, GitLabPipeline> byRef = Database.create();
        final Database<RefPair, GitLabPipeline> byHead = Database.create();
        for (RefPair ref : refs) {
            // Checked once per ref, before its request, so cancelling takes effect at the next
            // ref.
            monitor.checkCancelled();
            for (GitLabPipeline pipeline : (List<GitLabPipeline>) client.getPipelines(ref, MAX_HISTORY)) {
                byRef.add(ref, pipeline);
                // Every pipeline goes into byRef; only those whose commit equals
                // ref.getRepository() also go into byHead.
                if (pipeline.getCommit().equals(ref.getRepository())) {
                    byHead.add(ref, pipeline);
                }
            }
        }
        // First byRef, then byHead.
        return new ApiPair<>(byRef, byHead);
    }
}
