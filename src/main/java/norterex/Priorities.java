package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text of the reminder to register, which gets more urgent the more often it was shown.
 */
final class Priorities {
    private Priorities() {
    }

    @NotNull
    static String getText(int counter) {
        final String text = AppInfo.getProductName() + " is not registered yet.";
        return counter > 10 ? text + " You have been reminded " + counter + " times already." : text;
    }
}
