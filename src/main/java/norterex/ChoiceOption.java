package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One of the options of a {@link ChoiceGroup}.
 */
public interface ChoiceOption {
    @NotNull
    String getText();
}
