package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the history rewriting commands need of the repository's settings: where the answers to their questions are kept.
 */
public interface RepoModel {
    @NotNull
    Preferences getPreferences();
}
