package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The operating system's user running the application.
 */
final class SystemUser {
    private SystemUser() {
    }

    /** The login name, reduced to characters that are safe in a file name. */
    @NotNull
    static String getUserName() {
        final String name = System.getProperty("user.name", "user");
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
