/*
 * Presents one pipeline as a build entry for a branch: the summary is the pipeline name or
 * "[unnamed]", the author slot holds the pipeline iid as text, the hash slot holds its web URL,
 * and the status is mapped through toOperationStatus. The date is the finish time and may be null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionsStatusEntry implements BuildEntry {
    @NotNull private final Branch branch;
    private final GitLabPipeline pipeline;

    public ActionsStatusEntry(@NotNull Branch branch, @NotNull GitLabPipeline pipeline) {
        this.branch = branch;
        this.pipeline = pipeline;
    }

    @NotNull @Override
    public String getSummary() {
        return pipeline.getName() == null ? "[unnamed]" : pipeline.getName();
    }

    @NotNull @Override
    public String getAuthor() {
        return String.valueOf(pipeline.getIid());
    }

    @Override
    public ObjectId getParentId() {
        return pipeline.getCommit();
    }

    @NotNull @Override
    public BranchStatus getStatus() {
        return ActionsOperationsProvider.toOperationStatus(pipeline.getStatus());
    }

    @Nullable @Override
    public Date getDate() {
        return pipeline.getFinished();
    }

    @NotNull @Override
    public String getHash() {
        return pipeline.getWebUrl();
    }
}
