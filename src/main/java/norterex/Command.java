package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action of a menu, tool bar or button: a label, a description, an enabled and a checked state, and the work
 * done when it is triggered. Subclasses put the work into one of the hooks that {@link #run()} reaches.
 */
public abstract class Command {
    @NotNull
    private UpdateMode updateMode = UpdateMode.auto;
    @NotNull
    private static String logLevel = "info";

    private final List<Runnable> changeListeners = new ArrayList<>();
    @Nullable
    private String label;
    @Nullable
    private String description;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checked;
    private boolean toggle;
    private boolean exclusive;
    private boolean bold;
    @Nullable
    private ActionKind kind;
    @Nullable
    private Nameable image;
    @Nullable
    private KeyStroke keyStroke;

    protected Command() {
    }

    protected Command(@Nullable String label) {
        this.label = label;
    }

    /** The level at which the commands' work is logged. */
    public static void setLogLevel(@NotNull String level) {
        logLevel = level;
    }

    /** Triggers the command: a toggle flips its checked state, any enabled command does its work. */
    protected void run() {
        if (!isEnabled()) {
            return;
        }
        if (toggle) {
            toggle();
        } else {
            execute();
        }
    }

    // The hooks below hand on to the next one; a subclass overrides the one it names its work by.
    protected void toggle() {
        setChecked(exclusive || !checked);
        execute();
    }

    protected void execute() {
        perform();
    }

    protected void perform() {
        performAction();
    }

    protected void performAction() {
        onAction();
    }

    protected void onAction() {
        runAction();
    }

    protected void runAction() {
        doWork();
    }

    protected void doWork() {
        runCommand();
    }

    protected void runCommand() {
        insertText();
    }

    protected void insertText() {
        clearFilter();
    }

    protected void clearFilter() {
        showConfirm();
    }

    protected void showConfirm() {
        runSort();
    }

    protected void runSort() {
        openUrl();
    }

    protected void openUrl() {
        // the last hook: a command that overrides none of them does nothing
    }

    /** Whether the command can do its work now; by default when it has something to work on. */
    protected boolean isAvailable() {
        return hasContent() && isActionEnabled();
    }

    protected boolean isActionEnabled() {
        return true;
    }

    protected boolean hasContent() {
        return true;
    }

    protected void refreshEnabled() {
        updateEnabled();
    }

    public void updateEnabled() {
        if (updateMode != UpdateMode.off) {
            setEnabled(isAvailable());
        }
    }

    /** With {@link UpdateMode#off} the enabled state stays as it was set. */
    public void setMode(@NotNull UpdateMode mode) {
        this.updateMode = mode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            fireChanged();
        }
    }

    @Nullable
    public String getKey() {
        return null;
    }

    @NotNull
    public String getId() {
        final String key = getKey();
        return key != null ? key : getClass().getSimpleName();
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
        fireChanged();
    }

    public void setText(@Nullable String text) {
        setLabel(text);
    }

    public void setName(@Nullable String name) {
        setLabel(name);
    }

    public void setTitle(@Nullable String title) {
        setLabel(title);
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        fireChanged();
    }

    /** Shows a message, e.g. an error, as the tooltip. */
    public void setMessage(@Nullable String message) {
        setDescription(message);
    }

    /** Shows a running operation as the checked state. */
    public void setState(boolean running) {
        setChecked(running);
    }

    /** The description is what buttons and tool items show as their tooltip. */
    public void setToolTipText(@Nullable String toolTip) {
        setDescription(toolTip);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireChanged();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            fireChanged();
        }
    }

    public boolean isSelected() {
        return isChecked();
    }

    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    /** A bold command is the default item of its menu. */
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        if (this.bold != bold) {
            this.bold = bold;
            fireChanged();
        }
    }

    @Nullable
    public Nameable getImage() {
        return image;
    }

    public void setImage(@Nullable Nameable image) {
        this.image = image;
        fireChanged();
    }

    @Nullable
    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(@Nullable KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
        fireChanged();
    }

    /** Shows the icon of the action, e.g. the state of a running operation. */
    public void setAction(@Nullable Action action) {
        setImage(action);
    }

    public void add(@Nullable Action action) {
        setAction(action);
    }

    /** The short text shown below the image of a toolbar button. */
    public void setCaption(@Nullable String caption) {
        setLabel(caption);
    }

    public void setIcon(@Nullable Nameable icon) {
        setImage(icon);
    }

    public void setImage(@Nullable CellLayout image) {
        setImage(image != null ? Nameable.of(image) : null);
    }

    /** What the command does, e.g. {@link ActionKind#changing} for one that changes the repository. */
    @Nullable
    public ActionKind getKind() {
        return kind;
    }

    public void setKind(@Nullable ActionKind kind) {
        this.kind = kind;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    /** A checkable command shows its checked state and flips it when triggered. */
    public void setCheckable(boolean checkable) {
        setToggle(checkable);
    }

    /** An exclusive command is one of a group of which one is checked, shown as a radio item. */
    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setRadio(boolean radio) {
        setExclusive(radio);
    }

    /** The listener is told when label, description, enabled or checked state change, e.g. to update a widget. */
    /** Tells the listener of changes to the enabled or checked state, the label or the image. */
    public void addPropertyListener(@NotNull PropertyListener listener) {
        addChangeListener(() -> listener.propertyChanged("Enabled"));
    }

    public void addChangeListener(@NotNull Runnable listener) {
        if (changeListeners.isEmpty()) {
            attach();
        }
        changeListeners.add(listener);
    }

    /** Called when the first widget starts to show the command. */
    protected void attach() {
    }

    public void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }

    protected void notifyChanged() {
        fireChanged();
    }

    protected void fireChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }
}
