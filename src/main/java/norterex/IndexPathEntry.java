package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of one path of the index: one for a merged path, one per stage for a conflict.
 */
public final class IndexPathEntry {
    @NotNull
    private final List<RefResult> stages;

    IndexPathEntry(@NotNull List<RefResult> stages) {
        this.stages = stages;
    }

    @NotNull
    public List<RefResult> getStages() {
        return stages;
    }

    /** The file mode of the first stage. */
    public int getMode() {
        return stages.get(0).getFileMode();
    }
}
