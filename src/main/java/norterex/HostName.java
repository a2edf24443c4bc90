package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The organization (account) part of an Azure DevOps location; empty for a server without organizations.
 */
public final class HostName {
    private final String value;

    public HostName(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @NotNull
    public String getHost() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HostName other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
