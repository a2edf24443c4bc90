/*
 * Reset modes, each tied to a lowercase string that toString and getName return and fromName maps
 * back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum ResetMode {
    MIXED("mixed"),
    SOFT("soft"),
    HARD("hard"),
    MERGE("merge"),
    KEEP("keep");

    @Nullable
    public static ResetMode fromName(String name) {
        // Case-sensitive linear search; an unknown or null name yields null.
        for (ResetMode mode : values()) {
            if (mode.value.equals(name)) {
                return mode;
            }
        }

        return null;
    }

    private final String value;

    ResetMode(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getName() {
        return value;
    }
}
