/*
 * Immutable value pairing a version number with its description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies one version (iteration) of a pull request: its number and the description of what it changed.
 */
public final class VersionKey {
    private final int number;
    @NotNull
    private final String description;

    public VersionKey(int number, @NotNull String description) {
        this.number = number;
        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when number and description both match, so two keys with the same number but
        // different text differ, even though toString shows just the number.
        return obj instanceof VersionKey other && number == other.number && description.equals(other.description);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares.
        return 31 * number + description.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(number);
    }
}
