package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User interface texts.
 */
public final class Messages {
    private Messages() {
    }

    @NotNull
    public static String getIdleText() {
        return StringSelector.select("Waiting...", "等待中...");
    }

    @NotNull
    public static String fetchMoreTitle() {
        return StringSelector.select("Fetch More", "获取更多");
    }

    @NotNull
    public static String get(@NotNull String text) {
        return get(text, ArgumentItem.label, null);
    }

    /**
     * @return the text prepared for the place it is shown at: labels show an ampersand only when it is doubled
     */
    @NotNull
    public static String get(@NotNull String text, @NotNull ArgumentItem item, @Nullable Shell shell) {
        return item == ArgumentItem.label ? text.replace("&", "&&") : text;
    }
}
