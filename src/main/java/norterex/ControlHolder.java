package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a control of a window: a tool bar of commands, which can be rebuilt, or any composite; both can carry a
 * menu that {@link #populate(Consumer)} fills.
 */
public final class ControlHolder {
    @NotNull
    private final Composite control;
    @Nullable
    private final ToolBar toolBar;
    @Nullable
    private Menu menu;
    @Nullable
    private Consumer<Command> actionListener;
    @Nullable
    private StateListener stateListener;

    private ControlHolder(@NotNull Composite control, @Nullable ToolBar toolBar) {
        this.control = control;
        this.toolBar = toolBar;
    }

    /** A holder of a new tool bar in the parent. */
    @NotNull
    public static ControlHolder create(@NotNull Composite parent) {
        final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        return new ControlHolder(toolBar, toolBar);
    }

    /** A tool bar in the shell with the commands of the model's items, as the registry offers them. */
    @NotNull
    public static Control create(@NotNull ToggleModel model, @NotNull CommandRegistry registry, @NotNull Shell shell) {
        final Map<String, Command> commands = new HashMap<>();
        for (Command command : registry.getCommands()) {
            commands.put(command.getId(), command);
        }
        final ControlHolder holder = create(shell);
        holder.configure(builder -> model.setMapping(builder, commands::get));
        return holder.getControl();
    }

    @NotNull
    public static ControlHolder of(@NotNull Composite composite) {
        return new ControlHolder(composite, composite instanceof ToolBar toolBar ? toolBar : null);
    }

    /** A holder of a new tool bar in the composite, beside its other controls. */
    @NotNull
    public static ControlHolder wrap(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public Control getControl() {
        return control;
    }

    /** The listener is told about each command run from the tool bar. */
    public void setActionListener(@Nullable Consumer<Command> listener) {
        this.actionListener = listener;
    }

    public void setStateListener(@Nullable StateListener listener) {
        this.stateListener = listener;
    }

    /** Replaces the items of the tool bar by those the configurer adds. */
    public void configure(@NotNull Consumer<Builder> configurer) {
        rebuild(List.of(), configurer);
    }

    /** Replaces the items of the tool bar: the given commands first, then those the configurer adds. */
    public void rebuild(@NotNull List<?> items, @NotNull Consumer<Builder> configurer) {
        final Builder builder = new Builder();
        for (Object item : items) {
            if (item instanceof Command command) {
                builder.add(command);
            }
        }
        configurer.accept(builder);
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }
        for (ToolItem item : toolBar.getItems()) {
            item.dispose();
        }
        for (int i = 0; i < builder.commands.size(); i++) {
            addItem(builder.commands.get(i), builder.enabled.get(i));
        }
        toolBar.setVisible(builder.visible);
        if (builder.providerSet) {
            if (builder.provider != null) {
                populate(builder.provider::fillMenu);
            } else if (menu != null && !menu.isDisposed()) {
                menu.dispose();
                menu = null;
            }
        }
        toolBar.getParent().layout(true, true);
    }

    private void addItem(@Nullable Command command, boolean enabled) {
        if (command == null) {
            new ToolItem(toolBar, SWT.SEPARATOR);
            return;
        }
        final Selectable selectable = command instanceof Selectable choices ? choices : command instanceof DropDownProvider dropDown ? menu -> {
            final Selectable choices = dropDown.getMenu();
            if (choices != null) {
                choices.fillMenu(menu);
            }
        } : null;
        final ToolItem item = new ToolItem(toolBar, selectable != null ? SWT.DROP_DOWN : command.isToggle() ? SWT.CHECK : SWT.PUSH);
        final Runnable update = () -> {
            if (!item.isDisposed()) {
                item.setText(command.getLabel() != null ? command.getLabel() : "");
                item.setToolTipText(command.getDescription());
                item.setEnabled(enabled && (command.isEnabled() || selectable != null && selectable.isSelectable()));
                item.setSelection(command.isChecked());
            }
        };
        update.run();
        // a command's state may change on another thread, e.g. while a hosting provider refreshes
        final Runnable onChange = () -> UiThread.run(update);
        command.addChangeListener(onChange);
        item.addDisposeListener(e -> command.removeChangeListener(onChange));
        item.addListener(SWT.Selection, e -> {
            if (selectable != null && (e.detail == SWT.ARROW || selectable.isPrimary() || !command.isEnabled())) {
                final Rectangle bounds = item.getBounds();
                PopupMenus.showMenuAt((menu, at) -> selectable.fillMenu(new MenuBuilder(false, menu)), toolBar.toDisplay(bounds.x, bounds.y + bounds.height), toolBar);
                return;
            }
            command.run();
            if (actionListener != null) {
                actionListener.accept(command);
            }
        });
    }

    /** Sets up the context menu of the control. */
    public void initialize(@NotNull ToolBarInitializer initializer) {
        populate(initializer::initialize);
    }

    /** Fills the menu of the control anew. */
    public void populate(@NotNull Consumer<MenuBuilder> filler) {
        populate(false, filler);
    }

    /**
     * Fills the menu of the control anew.
     *
     * @param hideDisabled whether disabled commands are left out
     */
    public void populate(@NotNull Consumer<MenuBuilder> filler, boolean hideDisabled) {
        populate(hideDisabled, filler);
    }

    public void populate(boolean hideDisabled, @NotNull Consumer<MenuBuilder> filler) {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        final Menu newMenu = new Menu(control);
        menu = newMenu;
        filler.accept(new MenuBuilder(hideDisabled, newMenu));
        control.setMenu(newMenu);
    }

    /** Gives the control the menu the filler builds; a window gets it as its menu bar. */
    public void install(@NotNull Consumer<MenuBuilder> filler) {
        if (!(control instanceof Shell shell)) {
            populate(filler);
            return;
        }
        final Menu bar = new Menu(shell, SWT.BAR);
        filler.accept(new MenuBuilder(false, bar));
        shell.setMenuBar(bar);
    }

    /** Fills the control's pop-up menu from the provider each time before it is shown. */
    public void setPopupProvider(@NotNull PopupProvider provider) {
        control.addListener(SWT.MenuDetect, event -> populate(provider::fill));
    }

    /** Sets the provider that fills the control's context menu. */
    public void setContextMenu(@NotNull PopupMenuProvider provider) {
        setPopupProvider(provider::fillMenu);
    }

    public void dispose() {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        if (!control.isDisposed()) {
            control.dispose();
        }
    }

    /** Collects the items of a tool bar: commands and separators, each enabled or not. */
    public static final class Builder implements KeyScope {
        private final List<Command> commands = new ArrayList<>();
        private final List<Boolean> enabled = new ArrayList<>();
        private boolean visible = true;
        @Nullable
        private PopupMenuProvider provider;
        private boolean providerSet;

        @Override
        public void add(@Nullable Command command) {
            commands.add(command);
            enabled.add(true);
        }

        @Override
        public void addSeparator() {
            add(null);
        }

        /** Adds a separator, enabled or not. */
        public void addSeparator(boolean enabled) {
            addSeparator();
            setEnabled(enabled);
        }

        public void addCommand(@NotNull Command command) {
            add(command);
        }

        public boolean isEmpty() {
            return commands.isEmpty();
        }

        /** Enables or disables the item added last. */
        public void setEnabled(boolean enabled) {
            if (!this.enabled.isEmpty()) {
                this.enabled.set(this.enabled.size() - 1, enabled);
            }
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /** Sets what fills the context menu of the tool bar; null for none. */
        public void setProvider(@Nullable PopupMenuProvider provider) {
            this.provider = provider;
            this.providerSet = true;
        }
    }
}
