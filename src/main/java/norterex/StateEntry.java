/*
 * Immutable record of a key, a number, a value and a MergeRequestState. Getters exist for the
 * first three fields only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StateEntry {
    private final String key;
    private final int number;
    private final String value;
    private final MergeRequestState state;

    public StateEntry(@NotNull String key, int number, @NotNull String value, @NotNull MergeRequestState state) {
        this.key = key;
        this.number = number;
        this.value = value;
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public int getNumber() {
        return number;
    }

    public String getValue() {
        return value;
    }
}
