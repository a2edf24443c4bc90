package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The initial state and the hint text of a {@link CheckBox}; the hint may be set before or after the box is built.
 */
public class CheckBoxModel {
    private final boolean selected;
    @Nullable
    private String hint;
    @Nullable
    private Consumer<String> hintListener;

    public CheckBoxModel() {
        this(false);
    }

    public CheckBoxModel(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHint(@Nullable String hint) {
        this.hint = hint;
        if (hintListener != null) {
            hintListener.accept(hint);
        }
    }

    public void setText(@Nullable String text) {
        setHint(text);
    }

    public void setTooltip(@Nullable String tooltip) {
        setHint(tooltip);
    }

    void bind(@NotNull Consumer<String> listener) {
        hintListener = listener;
        listener.accept(hint);
    }
}
