package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills an SWT menu with commands, labels, separators and sub-menus. Separators are only added between items.
 */
public final class MenuBuilder {

    @NotNull
    private final Menu menu;
    @Nullable
    private final MenuSink sink;
    private final boolean hideDisabled;
    @Nullable
    private final String title;
    private boolean separatorPending;
    private boolean headerEnabled;

    /**
     * @param hideDisabled whether commands that are disabled are left out
     */
    public MenuBuilder(boolean hideDisabled, @NotNull Menu menu) {
        this(menu, null, hideDisabled, null);
    }

    /**
     * @param sink provides the commands for {@link #addAction(String)}
     */
    public MenuBuilder(@NotNull Menu menu, @NotNull MenuSink sink) {
        this(menu, sink, false, null);
    }

    private MenuBuilder(@NotNull Menu menu, @Nullable MenuSink sink, boolean hideDisabled, @Nullable String title) {
        this.menu = menu;
        this.sink = sink;
        this.hideDisabled = hideDisabled;
        this.title = title;
    }

    @NotNull
    public MenuBuilder getMenuTarget() {
        return this;
    }

    /** Adds the item of the command; a window without the command (an item factory gave null) has no item for it. */
    public void addItem(@Nullable Command command) {
        if (command != null) {
            addItem(command, command.isEnabled());
        }
    }

    public void add(@NotNull Command command) {
        addItem(command);
    }

    public void addCommand(@NotNull Command command) {
        addItem(command);
    }

    /** Adds the command if there is one; a missing command leaves the menu as it is. */
    public void fill(@Nullable Command command) {
        if (command != null) {
            addItem(command);
        }
    }

    /**
     * Adds an item for a ref that points to the commit, running the command; the item carries the ref as its data.
     */
    public void add(@NotNull Anchor anchor, @NotNull ObjectId objectId, @NotNull Command command, @NotNull RefName ref) {
        if (!command.isVisible() || (hideDisabled && !command.isEnabled())) {
            return;
        }
        final String id = objectId.name();
        final MenuItem item = createItem(SWT.PUSH);
        item.setText(anchor.getName() + " (" + id.substring(0, Math.min(7, id.length())) + ")");
        item.setEnabled(command.isEnabled());
        item.setData(ref);
        item.addListener(SWT.Selection, event -> command.run());
    }

    /**
     * Adds the command as the default item, which is shown emphasized.
     */
    public void addDefaultItem(@NotNull Command command) {
        final int index = menu.getItemCount();
        addItem(command);
        if (menu.getItemCount() > index) {
            menu.setDefaultItem(menu.getItem(menu.getItemCount() - 1));
        }
    }

    public void addDefault(@NotNull Command command) {
        addDefaultItem(command);
    }

    /**
     * Adds the command enabled, whatever its own state.
     */
    public void addEnabledItem(@NotNull Command command) {
        addItem(command, true);
    }

    public void addAction(@NotNull Command command) {
        addItem(command);
    }

    /**
     * Adds the command with the given action id, if the menu sink provides it.
     */
    public void addAction(@NotNull String actionId) {
        final Command command = createItem(actionId);
        if (command != null) {
            addItem(command);
        }
    }

    /**
     * The action with the given id that the menu sink provides, without adding it.
     */
    @Nullable
    public AbstractMenuAction createItem(@NotNull String actionId) {
        return sink != null ? sink.findAction(actionId) : null;
    }

    private void addItem(@NotNull Command command, boolean enabled) {
        if (!command.isVisible() || (hideDisabled && !enabled)) {
            return;
        }
        final MenuItem item = createItem(command.isToggle() ? (command.isExclusive() ? SWT.RADIO : SWT.CHECK) : SWT.PUSH);
        item.setText(command.getLabel() != null ? command.getLabel() : "");
        item.setEnabled(enabled);
        if (command.isToggle()) {
            item.setSelection(command.isChecked());
        }
        if (command.isBold()) {
            menu.setDefaultItem(item);
        }
        // a radio item that loses its selection is told as well; only the chosen one runs
        item.addListener(SWT.Selection, event -> {
            if ((item.getStyle() & SWT.RADIO) == 0 || item.getSelection()) {
                command.run();
            }
        });
    }

    /**
     * Adds a text that can't be selected, e.g. a hint why there are no items.
     */
    public void addInfo(@NotNull String text) {
        final MenuItem item = createItem(SWT.PUSH);
        item.setText(text);
        item.setEnabled(false);
    }

    public void addMessage(@NotNull String text) {
        addInfo(text);
    }

    /** Whether {@link #setHeaderText(String)} shows a header above the items. */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    /** Shows the text as a header at the top of the menu. */
    public void setHeaderText(@NotNull String text) {
        if (!headerEnabled) {
            return;
        }
        final MenuItem header = new MenuItem(menu, SWT.PUSH, 0);
        header.setText(text);
        header.setEnabled(false);
        new MenuItem(menu, SWT.SEPARATOR, 1);
    }

    public void addLabel(@NotNull String text) {
        addInfo(text);
    }

    public void addDisabled(@NotNull String text) {
        addInfo(text);
    }

    public void addDisabledItem(@NotNull String text) {
        addInfo(text);
    }

    public void addSeparator() {
        separatorPending = menu.getItemCount() > 0;
    }

    public void separator() {
        addSeparator();
    }

    /**
     * Drops a separator that has not been followed by an item yet.
     */
    public void trimSeparators() {
        separatorPending = false;
    }

    /**
     * Adds a sub-menu at the current position.
     */
    @NotNull
    public MenuBuilder addSubmenu(@NotNull String text) {
        final MenuItem item = createItem(SWT.CASCADE);
        item.setText(text);
        final Menu subMenu = new Menu(menu);
        item.setMenu(subMenu);
        return new MenuBuilder(subMenu, sink, hideDisabled, null);
    }

    /** Adds a sub-menu that the filler fills anew each time it is shown, so its items show the commands' current state. */
    public void addSubmenu(@NotNull String text, @NotNull Consumer<MenuBuilder> filler) {
        final MenuItem item = createItem(SWT.CASCADE);
        item.setText(text);
        final Menu subMenu = new Menu(menu);
        item.setMenu(subMenu);
        subMenu.addListener(SWT.Show, event -> {
            for (MenuItem old : subMenu.getItems()) {
                old.dispose();
            }
            filler.accept(new MenuBuilder(subMenu, sink, hideDisabled, null));
        });
    }

    /** Adds a sub-menu with the drop-down menu the item offers now; nothing when it offers none. */
    public void addSubmenu(@NotNull DropDownProvider item) {
        final Selectable selectable = item.getMenu();
        if (selectable == null || !selectable.isSelectable()) {
            return;
        }
        final String text = item instanceof Command command ? command.getLabel() : item.getDropDownText();
        selectable.fillMenu(addSubmenu(text != null ? text : ""));
    }

    @NotNull
    public MenuBuilder addSubMenu(@NotNull String text) {
        return addSubmenu(text);
    }

    /**
     * Creates a sub-menu that {@link #add(MenuBuilder)} puts into this menu once it is filled.
     */
    @NotNull
    public MenuBuilder submenu(@NotNull String text) {
        return new MenuBuilder(new Menu(menu), sink, hideDisabled, text);
    }

    public void add(@NotNull MenuBuilder subMenu) {
        final MenuItem item = createItem(SWT.CASCADE);
        item.setText(subMenu.title != null ? subMenu.title : "");
        item.setMenu(subMenu.menu);
        item.setEnabled(subMenu.menu.getItemCount() > 0);
    }

    @NotNull
    private MenuItem createItem(int style) {
        if (separatorPending) {
            separatorPending = false;
            new MenuItem(menu, SWT.SEPARATOR);
        }
        return new MenuItem(menu, style);
    }
}
