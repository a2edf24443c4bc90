package norterex;

/**
 * How a dialog shows a button: as its default button, whether pressing it closes the dialog, and as a link.
 */
public final class DialogOptions {
    private final boolean defaultButton;
    private final boolean closing;
    private final boolean link;

    public DialogOptions() {
        this(false, true, false);
    }

    public DialogOptions(boolean defaultButton, boolean closing, boolean link) {
        this.defaultButton = defaultButton;
        this.closing = closing;
        this.link = link;
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isLink() {
        return link;
    }

    /** An action of the dialog with this way of showing and the title. */
    public DialogAction withTitle(String title) {
        return new DialogAction(this, title);
    }
}
