package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What was chosen in the AI setup wizard.
 */
final class SetupChoices {
    @NotNull
    private final AiConfiguration selection;
    final boolean commitMessages;
    final boolean stashMessages;
    final boolean explainCommits;
    final boolean preferGlobal;

    SetupChoices(@NotNull AiConfiguration selection, boolean commitMessages, boolean stashMessages, boolean explainCommits, boolean preferGlobal) {
        this.selection = selection;
        this.commitMessages = commitMessages;
        this.stashMessages = stashMessages;
        this.explainCommits = explainCommits;
        this.preferGlobal = preferGlobal;
    }

    @NotNull
    AiConfiguration getSelection() {
        return selection;
    }

    /** Whether the configuration goes to the global Git configuration rather than the repository's. */
    boolean isGlobal() {
        return preferGlobal;
    }
}
