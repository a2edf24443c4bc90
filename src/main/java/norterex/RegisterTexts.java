package norterex;

/**
 * The texts of the Register command.
 */
public final class RegisterTexts {
    public static final String TITLE = "Register";

    private RegisterTexts() {
    }
}
