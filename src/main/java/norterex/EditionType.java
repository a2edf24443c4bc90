package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The edition of a hosting product an account is on: the vendor's cloud service or a server of one's own.
 */
public enum EditionType {
    CLOUD,
    SERVER,
    UNKNOWN;

    @NotNull
    public EditionType getType() {
        return this;
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }
}
