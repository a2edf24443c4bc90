package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The second paragraph of the reminder to register.
 */
final class Separators {
    private Separators() {
    }

    @NotNull
    static String getText() {
        return "Please register to keep using " + AppInfo.getProductName() + ".";
    }
}
