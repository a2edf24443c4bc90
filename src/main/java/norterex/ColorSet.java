package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors the refs of a commit row are written in: local and remote branches.
 */
public final class ColorSet {
    @Nullable
    private final Color local;
    @Nullable
    private final Color remote;

    public ColorSet(@Nullable Color local, @Nullable Color remote) {
        this.local = local;
        this.remote = remote;
    }

    @NotNull
    public TextStyle styleOf(@NotNull CommitEntry ref) {
        return new TextStyle(ref.getBranch().isRemote() ? remote : local);
    }
}
