package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionsStatusEntry implements BuildEntry {
    @NotNull private final Branch refName;
    private final GitLabPipeline entry;

    public ActionsStatusEntry(@NotNull Branch refName, @NotNull GitLabPipeline entry) {
        this.refName = refName;
        this.entry = entry;
    }

    @NotNull @Override
    public String getSummary() {
        return entry.getName() == null ? "[unnamed]" : entry.getName();
    }

    @NotNull @Override
    public String getAuthor() {
        return String.valueOf(entry.getIid());
    }

    @Override
    public ObjectId getParentId() {
        return entry.getCommit();
    }

    @NotNull @Override
    public BranchStatus getStatus() {
        return ActionsOperationsProvider.toOperationStatus(entry.getStatus());
    }

    @Nullable @Override
    public Date getDate() {
        return entry.getFinished();
    }

    @NotNull @Override
    public String getHash() {
        return entry.getWebUrl();
    }
}
