package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The checked out branch of a log's repository, as far as its status has been read.
 */
public final class LogHead {
    public static final LogHead UNKNOWN = new LogHead(null, false);

    @Nullable
    private final LogBranch checkoutBranch;
    private final boolean initialized;

    public LogHead(@Nullable LogBranch checkoutBranch, boolean initialized) {
        this.checkoutBranch = checkoutBranch;
        this.initialized = initialized;
    }

    /** The head as the model of the given log state has it. */
    @NotNull
    public static LogHead of(@NotNull CommitId snapshot) {
        final Branch branch = snapshot.getModel().getCurrentBranch();
        if (branch == null) {
            return new LogHead(null, true);
        }
        final String name = branch.getName();
        return new LogHead(() -> name, true);
    }

    /** The checked out branch; null when HEAD is detached or not yet known. */
    @Nullable
    public LogBranch getCheckoutBranch() {
        return checkoutBranch;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogHead other && initialized == other.initialized
                && Objects.equals(getBranchName(), other.getBranchName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getBranchName()) * 31 + (initialized ? 1 : 0);
    }

    @Nullable
    private String getBranchName() {
        return checkoutBranch != null ? checkoutBranch.getName() : null;
    }
}
