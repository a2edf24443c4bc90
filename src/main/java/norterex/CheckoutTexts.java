package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the Check Out command.
 */
public final class CheckoutTexts {
    private CheckoutTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Check Out";
    }
}
