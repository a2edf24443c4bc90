package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository whose settings the actions of the working tree window, such as the commit message generation, use.
 */
final class ActionSettingsHolder implements RepoFeatureContext {
    @NotNull
    private final Model model;

    ActionSettingsHolder(@NotNull Model model) {
        this.model = model;
    }

    @NotNull
    @Override
    public Model root() {
        return model;
    }
}
