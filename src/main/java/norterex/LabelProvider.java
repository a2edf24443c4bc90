package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the label of a command by its id.
 */
public interface LabelProvider {
    @NotNull
    String getLabel(@NotNull String id);
}
