/*
 * Supplies the fixed labels of the select-all and select-none commands through static getters;
 * never instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The labels of the selection commands.
 */
public final class SelectionTexts {
    private SelectionTexts() {
    }

    @NotNull
    public static String getSelectAllLabel() {
        return "Select All";
    }

    @NotNull
    public static String getSelectNoneLabel() {
        return "Select None";
    }
}
