package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the application as the views and operations pass them on; {@link AppSettings} holds them.
 */
public interface Settings {
    /** Whether reports of internal errors may be sent. */
    boolean isStacktraceSendingEnabled();

    /** The anonymous id of this installation. */
    String getMachineId();

    @NotNull
    DateFormatProvider getDateFormatProvider();
}
