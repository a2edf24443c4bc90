package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch a pull request is based on, with the date of its commit.
 */
public final class BaseBranchInfo {
    @NotNull
    private final Branch branch;
    @Nullable
    private final Date date;

    public BaseBranchInfo(@NotNull Branch branch, @Nullable Date date) {
        this.branch = branch;
        this.date = date;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    @Nullable
    public Date getDate() {
        return date;
    }
}
