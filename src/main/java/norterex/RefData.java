package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as shown in the ref list: its name and the commit it points to.
 */
public abstract class RefData {
    @NotNull
    public abstract Branch getBranch();

    @NotNull
    public abstract CommitInfo4 getCommit();

    @NotNull
    public Branch getRef() {
        return getBranch();
    }

    @NotNull
    public NamedObject getNamedObject() {
        return getBranch();
    }

    @Nullable
    public Date getDate() {
        return getCommit().getDate();
    }
}
