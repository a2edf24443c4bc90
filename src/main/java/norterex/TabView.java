package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A tab of a window's tab folder: its id, its title and the control it shows; selecting it is reported to the tab selection.
 */
public abstract class TabView {
    @NotNull
    private final String id;
    @NotNull
    private final String title;
    @NotNull
    private final TabSelection tabSelection;

    protected TabView(@NotNull String id, @NotNull String title, @NotNull TabSelection tabSelection) {
        this.id = id;
        this.title = title;
        this.tabSelection = tabSelection;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return id.equals(tabSelection.getSelectedTabId());
    }

    public void select() {
        tabSelection.setSelectedTabId(id);
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);
}
