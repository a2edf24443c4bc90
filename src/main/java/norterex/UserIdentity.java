/*
 * Wraps a single name string as an immutable value that also serves as its location string and its
 * text, with equality and hashing on the name alone; a static helper compares two remotes by name
 * and URL, treating null on either side as no match.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a remote, like {@code origin}.
 */
public final class UserIdentity implements LocationSource {
    /** Whether both remotes are the same one: same name and URL. */
    public static boolean matches(@Nullable RefStorage remote, @Nullable RefStorage other) {
        return remote != null && other != null
               && remote.getName().equals(other.getName()) && Objects.equals(remote.getUrl(), other.getUrl());
    }

    @NotNull
    private final String name;

    public UserIdentity(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public String getLocationString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Null and objects of other types are unequal because instanceof fails for them.
        return this == o || o instanceof UserIdentity && name.equals(((UserIdentity) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
