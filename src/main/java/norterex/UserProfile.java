/*
 * Static shortcut to the user's email as GitClient reports it for a null argument.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class UserProfile {
    private UserProfile() {
    }

    @Nullable
    public static String getEmail() {
        return GitClient.getUserEmail(null);
    }
}
