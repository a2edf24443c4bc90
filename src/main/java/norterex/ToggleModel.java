package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The layout of a tool bar: the ids of its commands and separators in order, and whether the bar is expanded.
 */
public final class ToggleModel {
    /** The item of a separator. */
    public static final String SEPARATOR = "-";
    /** The item of a separator that takes the remaining room. */
    public static final String STRETCH_SEPARATOR = "--";

    private final List<String> items = new ArrayList<>();
    private boolean expanded = true;

    public void add(@NotNull String commandId) {
        items.add(commandId);
    }

    public void addSeparator(boolean stretch) {
        items.add(stretch ? STRETCH_SEPARATOR : SEPARATOR);
    }

    @NotNull
    public List<String> getItems() {
        return new ArrayList<>(items);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Places the commands that the mapping gives for the items into the scope; items without a command are left out,
     * as are separators that would start the bar or follow another separator.
     */
    public void setMapping(@NotNull KeyScope scope, @NotNull Function<String, Command> mapping) {
        boolean pendingSeparator = false;
        boolean any = false;
        for (String item : items) {
            if (SEPARATOR.equals(item) || STRETCH_SEPARATOR.equals(item)) {
                pendingSeparator = any;
                continue;
            }
            final Command command = mapping.apply(item);
            if (command == null) {
                continue;
            }
            if (pendingSeparator) {
                scope.addSeparator();
                pendingSeparator = false;
            }
            scope.add(command);
            any = true;
        }
    }
}
