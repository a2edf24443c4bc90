package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Another path whose content a compared file shows on one side, e.g. the file it was renamed from.
 */
final class RefOverride {
    @NotNull
    private final ContextRef path;
    private final boolean workingTree;
    private final boolean disabled;

    RefOverride(@NotNull ContextRef path, boolean workingTree, boolean disabled) {
        this.path = path;
        this.workingTree = workingTree;
        this.disabled = disabled;
    }

    @NotNull
    public ContextRef getPath() {
        return path;
    }

    /** Whether it applies to the working tree side, else to the index side. */
    public boolean isWorkingTree() {
        return workingTree;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
