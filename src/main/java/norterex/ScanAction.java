package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a status scan does with a directory: scan it as usual, only for tracked files, report it as untracked or
 * ignored, or skip it.
 */
public enum ScanAction {
    NORMAL("normal"),
    TRACKED("tracked"),
    UNTRACKED("untracked"),
    IGNORED("ignored"),
    SKIPPED("skipped");

    @NotNull
    private final String label;

    ScanAction(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return label;
    }
}
