package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings with which a compare view computes the changed lines of its texts.
 */
public interface CompareViewSettings {
    @NotNull
    DiffSettings getSettings();
}
