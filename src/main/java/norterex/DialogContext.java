package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a dialog needs from its surroundings: the store for its size and the source of its help.
 */
public interface DialogContext extends HelpSource {
    @NotNull
    DialogStateStore getGlobalSettings();

    @NotNull
    HelpKey getHelpSettings();

    @NotNull
    default DialogStateStore getStore() {
        return getGlobalSettings();
    }

    interface HelpKey {
        @NotNull
        String getKey();

        @NotNull
        default String getHelpId() {
            return getKey();
        }
    }
}
