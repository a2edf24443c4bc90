package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a commit to bring back to one side of that commit: its parent ({@link RefKind#BASE}) or the commit itself.
 */
public final class RevertEntry {
    @NotNull
    private final ObjectId commit;
    @NotNull
    private final Branch file;
    @NotNull
    private final RefKind side;

    public RevertEntry(@NotNull ObjectId commit, @NotNull Branch file, @NotNull RefKind side) {
        this.commit = commit;
        this.file = file;
        this.side = side;
    }

    @NotNull
    public ObjectId getCommit() {
        return commit;
    }

    @NotNull
    public Branch getFile() {
        return file;
    }

    @NotNull
    public RefKind getSide() {
        return side;
    }
}
