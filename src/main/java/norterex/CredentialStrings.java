package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the option to answer Git's credential requests from outside the application, e.g. from a terminal.
 */
final class CredentialStrings {
    private CredentialStrings() {
    }

    @NotNull
    static String getLabel() {
        return "Use NorteRex as credential helper for Git in terminals and other tools";
    }

    @NotNull
    static String getHelpTitle() {
        return "Git in terminals and other tools will ask NorteRex for the passwords and tokens it stores, while NorteRex runs.";
    }
}
