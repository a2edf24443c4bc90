package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An option of a {@link ChoiceGroup} shown by its text.
 */
public final class TextChoiceOption implements ChoiceOption {
    @NotNull
    private final String text;

    public TextChoiceOption(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
