/*
 * Callback for reporting generated notes and status messages.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AiNotesReporter {
    void onNote(@NotNull Model note);

    void onMessage(@NotNull String message);

    /**
     * Turns a count into a status message, e.g. 3 becomes "Added 3 AI generated notes", so
     * implementers only need onMessage for it.
     */
    default void onAdded(int count) {
        this.onMessage("Added " + count + " AI generated notes");
    }
}
