package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the branches view lists the changes under review of the hosting providers, as the preferences say.
 */
final class ChangeSourceOptions {
    @NotNull
    private final Preferences preferences;

    ChangeSourceOptions(boolean compact, @NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    boolean isShowReviews() {
        return preferences.getBoolean("branches.showReviews", true);
    }
}
