package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the buttons of a notice while it is rendered; a pressed one hands its command to {@link ActionItem#handleAction(String)}.
 */
public interface NoticeActions {
    void addAction(@NotNull String label, @NotNull String command);

    void addDismiss();

    void addGap();

    void addSpacer();

    /** Starts a new row of buttons. */
    void addBreak();

    default void addLink(@NotNull String label, @NotNull String command) {
        addAction(label, command);
    }

    /** Adds the button that closes the notice for now, see {@link ActionItem#closed()}. */
    default void addCloseButton() {
        addAction("Close", ActionItem.CLOSE);
    }
}
